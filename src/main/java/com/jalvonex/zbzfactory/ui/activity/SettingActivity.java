/*
 * Shows the settings screen. It hides the account rows when no user is logged in, shows the app
 * version and the combined cache size, and sends each row tap through onClick. Logout and cache
 * clearing each open a confirmation dialog, and its request code (48 or 42) is matched in
 * onPositive. Cache clearing runs on a background thread, which sends message 1 to cleanHandler so
 * the toast and the dismissal of progressDialog happen on the main thread. Leaving by the back key
 * or the banner back button sets result code 300, while logout finishes with 202.
 */
package com.jalvonex.zbzfactory.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalroVia.PageStatistics;
import com.jalroVia.UserManager;
import com.jalroVia.bean.Params;
import com.jalroVia.cache.ApiCache;
import com.jalroVia.compoent.dialogs.DialogListener;
import com.jalroVia.compoent.dialogs.SimpleDialogFragment;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.CommonUtils;
import com.jalroVia.logging.ToastUtil;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.user.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends FactoryBaseActivity implements
		View.OnClickListener, DialogListener {

	private TextView versionText; // 当前版本
	private TextView cacheSizeText;
	private ProgressDialog progressDialog;

	/**
	 * Created with the activity on the main thread, so the message sent from the cleaning thread
	 * is handled there. Only what == 1 is acted on, and the null check covers a message that
	 * arrives when no progress dialog exists.
	 */
	Handler cleanHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showShort(getApplicationContext(), "清理成功");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbzfactory_setting_activity);
		setBanner(getString(R.string.app_setting), this);

		initViews();
	}

	private void initViews() {
		// Logged-out users see neither the personal settings block nor the logout row. The
		// listeners are still attached below, and the logout branch of onClick checks the login
		// state again.
		if (!UserManager.isLogin()) {
			findViewById(R.id.personal_setting).setVisibility(View.GONE);
			findViewById(R.id.logout).setVisibility(View.GONE);
		}
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.personal_info_setting).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		findViewById(R.id.banner_back).setOnClickListener(this);

		findViewById(R.id.changeEnvir).setOnClickListener(this);

		versionText = (TextView) findViewById(R.id.version);
		versionText.setText(CommonUtils.getVersionName());

		cacheSizeText = (TextView) findViewById(R.id.clear_cache_tv);
		// A zero total leaves the label with its layout text. getCacheSize is called twice here,
		// and each call sums the sizes afresh.
		if (getCacheSize() != 0L) {
			cacheSizeText.setText(AssetUtil.formatSize(getCacheSize()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.logout) { // 退出登录
			if (UserManager.isLogin()) {
				// Request code 48 marks the logout confirmation, and onPositive matches on it.
				SimpleDialogFragment.create(this, getSupportFragmentManager())
				        .setTitle(R.string.dialog_tip_title)
				        .setMessage("确定要退出登录吗？")
				        .setPositiveText("确定")
				        .setNegativeText("取消")
				        .setRequestCode(48)
						.show();
			}
		} else if (id == R.id.personal_info_setting) { // 个人信息设置
			MobclickAgent.onEvent(this, "setting_userIofo");
			ActivityUtil.startActivity(this, UserInfoActivity.class);
		} else if (id == R.id.feedback) { // 反馈
			MobclickAgent.onEvent(this, "setting_feedback");
			PageStatistics.startFeedback(this);
		} else if (id == R.id.about) {
			MobclickAgent.onEvent(this, "setting_about");
			ActivityUtil.startActivity(this, AboutUsActivity.class);
		} else if (id == R.id.clear_cache) {
			MobclickAgent.onEvent(this, "setting_clean");
			showClearCacheDialog();
		} else if (id == R.id.update) {
			PageStatistics.checkUpdateManual(this);
		} else if (id == R.id.banner_back) {
			// Result 300 is the same code that onKeyDown sets for the back key.
			setResult(300);
			ActivityUtil.finishActivity(this);
		}
	}

	public void showClearCacheDialog() {
		// The check compares the formatted size text with "0", so whether the dialog or the
		// no-cache toast appears depends on how AssetUtil.formatSize renders an empty cache.
		if (!AssetUtil.formatSize(getCacheSize()).equals("0")) { // 如果缓存不为0
			SimpleDialogFragment.create(this, getSupportFragmentManager())
					.setTitle(R.string.dialog_tip_title)
					.setMessage("确定要清理缓存(" + AssetUtil.formatSize(getCacheSize()) + ")吗?")
					.setPositiveText("确定")
			        .setNegativeText("取消")
					.setRequestCode(42)
			        .show();
		} else {
			ToastUtil.showShort(this, getResources().getString(R.string.no_cache));
		}
	}

	/**
	 * Sums the image, cache and JSON directory sizes plus the length of netcache.db under appDir.
	 * For example, sizes 2000, 1000, 0 and 500 give 3500.
	 */
	private long getCacheSize() {
		long cacheSize = 0;
		cacheSize += AssetUtil.getFileSize(AppConfig.imageDir);
		cacheSize += AssetUtil.getFileSize(AppConfig.cacheDir);
		cacheSize += AssetUtil.getFileSize(AppConfig.jsonDir);
		cacheSize += AssetUtil.getFileLength(AppConfig.appDir + "netcache.db");

		return cacheSize;
	}

	@Override
	public void onPositive(int requestCode, Params replyExtras) {
		// Logout order: drop the session, then the user bean held by UcmManager, then the cache
		// files, and only then finish with result code 202.
		if (requestCode == 48) {//退出登录
			UserSession.clearUser();
			UcmManager.getInstance().setLoginUser(null);
			AssetUtil.clearCacheDir(this);
			ActivityUtil.finishWithResult(this, 202, new Bundle());
		} else if (requestCode == 42) {//清理缓存
			// The label is blanked before the work starts, while the deletion itself finishes
			// later on the worker thread.
			cacheSizeText.setText("");

			progressDialog = new ProgressDialog(this, R.style.clear_progress_dialog);
			progressDialog.setMessage("清理中...");
			// Not cancelable, so the spinner stays up until cleanHandler dismisses it on message
			// 1.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// File deletion runs off the main thread, and the handler message is sent only after
			// both clear calls return.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AssetUtil.clearCacheDir(SettingActivity.this);
					ApiCache.clearCache(SettingActivity.this);
					cleanHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}


	/**
	 * Declining either dialog needs no action here.
	 */
	@Override
	public void onNegative(int requestCode, Params replyExtras) {

	}

	@Override
	public void onNeutral(int requestCode, Params replyExtras) { }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and finishes with result 300, the same as the banner back
		// button. Any other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(300);
			ActivityUtil.finishActivity(this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
