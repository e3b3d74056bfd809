/*
 * Response wrapper for the account request in UserDao.requestUser. Its data holds a result flag
 * and the FactoryBaseUserBean profile.
 */
package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

public class FactoryUserBean extends BaseBean {
    private FactoryUserMasterBean data;

    public FactoryUserMasterBean getData() {
        return data;
    }

    public void setData(FactoryUserMasterBean data) {
        this.data = data;
    }

    public static class FactoryUserMasterBean {
        /**
         * Defaults to false when the parsed JSON leaves it unset. It is stored apart from
         * user_info, so callers check each one on its own.
         */
        private boolean result;
        private FactoryBaseUserBean user_info;

        public FactoryBaseUserBean getUser_info() {
            return user_info;
        }

        public void setUser_info(FactoryBaseUserBean user_info) {
            this.user_info = user_info;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }

}
