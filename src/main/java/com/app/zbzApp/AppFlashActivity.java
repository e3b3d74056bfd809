/*
 * Splash screen: on create it records itself as the launch activity and copies the bundled "pics"
 * assets into the image directory on a worker thread. Once that copy returns, it posts a message
 * that, 500 ms later, opens MainActivity and finishes the splash.
 */
package com.app.zbzApp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.jalroVia.BaseApplication;
import com.jalroVia.PageStatistics;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.AssetUtil;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;
import com.veldetia.zbzapp1.R;

public class AppFlashActivity extends Activity {
    /**
     * Created on the main thread, so its messages are handled on the main thread even though the
     * copy thread sends them, and starting an activity is allowed there.
     */
    Handler splashHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A splash left (Back) before the copy ended opens nothing.
            if (isFinishing()) return;
            ActivityUtil.startActivity(AppFlashActivity.this, MainActivity.class);
            AppFlashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flash);
        BaseApplication.launchActivityClass = AppFlashActivity.class;

        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetUtil.copyAssets(AppFlashActivity.this, "pics", AppConfig.imageDir);
                splashHandler.sendEmptyMessageDelayed(0, 500);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.trackPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a still pending open message so that a destroyed splash does not start
        // MainActivity.
        splashHandler.removeCallbacksAndMessages(null);
    }

}
