/*
 * Sets up app-wide state when the process starts. Shared context and emoji support are initialised
 * first, then the saved user session is restored. A remote config parameter may then override the
 * API prefix. Last, UcmManager is initialised and given fallback values for its remote-config
 * keys. All steps run inside onCreate in a fixed order, after the base class has done its own
 * setup.
 */
package com.jalvonex.zbzfactory;

import android.text.TextUtils;

import com.jalroVia.BaseApplication;
import com.jalroVia.logging.StorageDirs;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.base.AppContext;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.widget.facewidget.EmojiManager;
import com.umeng.analytics.MobclickAgent;

public class FactoryApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        EmojiManager.getInstance().init(this);
        UserSession.restoreUser();

        // 设置config_server_name
        String configServerName = MobclickAgent.getConfigParams(appContext, AppConstants.configServerNameKey);
        // Only a non-empty online parameter replaces the API prefix. A missing or blank
        // value leaves StorageDirs unchanged.
        if(!TextUtils.isEmpty(configServerName)){
            StorageDirs.setApiPrefix(configServerName);
        }

        UcmManager.getInstance().init(this);

        // Each default is registered only after UcmManager.init has run. The five keys cover the
        // comment switch, news-detail cache time, centre ad count, ad switch and package-name
        // upload interval.
        UcmManager.getInstance().addDefaultMap(AppConstants.commentSwitchKey, AppConstants.zeroString);
        UcmManager.getInstance().addDefaultMap(AppConstants.newsDetailCacheTimeKey, AppConstants.newsDetailCacheDefault);
        UcmManager.getInstance().addDefaultMap(AppConstants.centerAdCountKey, AppConstants.centerAdCountDefault);
        UcmManager.getInstance().addDefaultMap(AppConstants.adSwitchKey, AppConstants.adSwitchOn);
        UcmManager.getInstance().addDefaultMap(AppConstants.pkgNameUploadIntervalKey, AppConstants.pkgNameUploadIntervalDefault);
    }
}
