/*
 * Methods exposed to a WebView's JavaScript through @JavascriptInterface, letting a page open
 * native screens, copy text, show toasts and open a share popup. context must be an Activity,
 * since several methods cast it. Sharing is a round trip: share() moves to the UI thread,
 * troggleSnsToolbar calls the page's getShareInfo and initUserIdAndToken, initShareInfo fills the
 * share fields, and after 500 ms the popup opens with whatever those fields hold by then.
 */
package com.jalvonex.zbzfactory.webbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalroVia.UserManager;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.CommonUtils;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.b.ShareHelper;
import com.jalvonex.zbzfactory.ui.activity.FactoryWebViewActivity;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;
import com.jalvonex.zbzfactory.ui.activity.news.NewsSearchActivity;
import com.jalvonex.zbzfactory.ui.activity.news.ShowImageActivity;
import com.jalvonex.zbzfactory.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareJsBridge {
	private Context context;
	private WebView webView;

	/**
	 * Empty until the page calls initShareInfo; the popup reads them as they stand when its delay
	 * ends.
	 */
	private String shareUrl = "";
	private String shareContent = "";
	private String shareDescription = "";
	private String shareTitle = "";

	public ShareJsBridge(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}
	@JavascriptInterface
	public void showRawImage(String img) {
		// With no network, a toast appears and nothing opens; otherwise the image URL goes to
		// ShowImageActivity under "url" and an analytics event is logged.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context,context.getString(R.string.NETWORK_NOT_CONNECTED));
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", img);
		ActivityUtil.startActivity((Activity) context, ShowImageActivity.class, bundle, -1);
		MobclickAgent.onEvent(context,"NewsDetailActivity","文章图片点击大图");
	}
	
	
	@JavascriptInterface
	public void copyContent(String text) {
		CommonUtils.copyToClipboard(context,text);
	}

	@JavascriptInterface
	public void share() {
		// called on the bridge's thread: the WebView and the popup belong to the UI thread
		webView.post(new Runnable() {
			@Override
			public void run() {
				troggleSnsToolbar();
			}
		});
	}

	

	
	@JavascriptInterface
	public void gotoTarget(String code, String pr) {
		if (TextUtils.isEmpty(code)) {

		}

	}
	@JavascriptInterface
	public void initShareInfo(String contentUrl, String imgUrl, String title, String content) {
		this.shareUrl = contentUrl;
		this.shareTitle = title;
		this.shareDescription = contentUrl;
		this.shareContent = content;
	}

	@JavascriptInterface
	public void clickUserAvatar(String uid) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context,context.getString(R.string.NETWORK_NOT_CONNECTED));
			return;
		}
	}

	@JavascriptInterface
	public void showTips(String tips) {
		ToastUtil.showShort(context, tips);
	}

	@JavascriptInterface
	public void requestLogin() {
		// The request code NewsDetailActivity.REQUEST_LOGIN lets the calling activity pick up the
		// login result in onActivityResult.
		ActivityUtil.startActivity((Activity) context, LoginActivity.class, null, NewsDetailActivity.REQUEST_LOGIN);
	}

	@JavascriptInterface
	public void openReference(String itemId) {
		// The network check runs before the null check, so a null id still shows the toast when
		// offline.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context,context.getString(R.string.NETWORK_NOT_CONNECTED));
			return;
		}
		if (itemId != null) {
			Bundle bundle = new Bundle();
			bundle.putString("ITEM_ID", itemId);
			ActivityUtil.startActivity((Activity) context, NewsDetailActivity.class, bundle);
		}
	}

	@JavascriptInterface
	public void openWebView(String link) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context,context.getString(R.string.NETWORK_NOT_CONNECTED));
			return;
		}
		if (TextUtils.isEmpty(link)) {
			return;
		}
		Bundle bundle = new Bundle();
		// Opens FactoryWebViewActivity with the link under PARAM_WEBURL and a fixed title under
		// PARAM_TITLE.
		bundle.putString("PARAM_WEBURL", link);
		bundle.putString("PARAM_TITLE", "详情");
		ActivityUtil.startActivity((Activity) context, FactoryWebViewActivity.class, bundle);
	}
	
	@JavascriptInterface
	public void openSerach(String link) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context,context.getString(R.string.NETWORK_NOT_CONNECTED));
			return;
		}
		if (TextUtils.isEmpty(link)) {
			return;
		}
		Bundle bundle = new Bundle();
		// The page's argument becomes the search keywords for NewsSearchActivity.
		bundle.putString("keywords", link);
		ActivityUtil.startActivity((Activity) context, NewsSearchActivity.class, bundle);
		
	}

	@JavascriptInterface
	public void startSpecificActivity(String activityClassName, String... params) {
		if (TextUtils.isEmpty(activityClassName) || params == null || params.length < 1) {

		}

	}

	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a thread that has
	 * one; share() posts it to the UI thread.
	 */
	public void troggleSnsToolbar() {
		excuteWebJs("more");
		// give the page time to answer getShareInfo before the share popup opens
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Always shares ic_launcher.png from AppConfig.imageDir as the image; whether the
				// file exists is not checked here.
				File file = new File(AppConfig.imageDir + "ic_launcher.png");
				ShareHelper.showSharePopup((Activity) context,shareTitle,shareContent,shareUrl,file);
			}
		}, 500);
	}

	/**
	 * If the page has not supplied shareUrl when the delay ends, url fills it, and that value
	 * stays in the field for later shares.
	 */
	public void troggleSnsToolbar(final String url) {
		excuteWebJs("more");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				File file = new File(AppConfig.imageDir + "ic_launcher.png");
				if(TextUtils.isEmpty(shareUrl))
					shareUrl = url;
				ShareHelper.showSharePopup((Activity) context,shareTitle,shareContent,shareUrl,file);
			}
		}, 500);
	}

	/**
	 * A logged-out user is sent as 'not_login' with empty credentials; the values are spliced
	 * inside single quotes into the script text.
	 */
	private void excuteWebJs(String more) {
		if (TextUtils.isEmpty(UserManager.getUserId())) {
			webView.loadUrl("javascript:getShareInfo('not_login','" + more + "')");
		} else {
			webView.loadUrl("javascript:getShareInfo('" + UserManager.getUserId() + "','" + more + "')");
		}

		if (TextUtils.isEmpty(UserManager.getUserId())) {
			webView.loadUrl("javascript:initUserIdAndToken('not_login','','')");
		} else {
			String userdId = UserManager.getUserId();
			String token = UserManager.getToken();
			// For user id 42 and token abc this loads javascript:initUserIdAndToken('42','abc'); a
			// null token becomes an empty string.
			webView.loadUrl("javascript:initUserIdAndToken('" + userdId + "'" + "," + "'" + (token == null ? "" : token) + "')");
		}
	}

}
