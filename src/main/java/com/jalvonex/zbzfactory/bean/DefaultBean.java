package com.jalvonex.zbzfactory.bean;

import com.jalroVia.bean.BaseBean;

/**
 * Reply of the requests that only report whether they worked: data.result.
 */
public class DefaultBean extends BaseBean {
    private DefaultMasterBean data;

    public DefaultMasterBean getData() {
        return data;
    }

    public void setData(DefaultMasterBean data) {
        this.data = data;
    }

    public static class DefaultMasterBean {
        private boolean result;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
