/*
 * Base activity that shows a banner ad each time it starts and hands the activity to AdController
 * on destroy.
 */
package com.jalvonex.zbzfactory.base;

import android.os.Bundle;

import com.jalroVia.ui.BaseActivity;
import com.jalvonex.zbzfactory.b.AdController;
import com.jalvonex.zbzfactory.ucm.UcmManager;

public class FactoryBaseActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // No banner appears when this activity's class name is listed in
        // AdController.activityClassNames, or when the ad_switch config value is anything but "1".
        if (!AdController.activityClassNames.contains(getClass().getName())
                && UcmManager.getInstance().getConfig(AppConstants.adSwitchKey).equals(AppConstants.adSwitchOn))
            AdController.getInstance().showBanner(this, null);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AdController.getInstance().destroy(this);
	}
	
}
