/*
 * Shows one news item by loading its mobile page into a WebView, with a native toolbar around it
 * for up and down votes, favourites, comments, sharing, refresh and text size. onCreate reads the
 * intent extras, then builds the page URL from the item id, token, user id, stored text size and a
 * visit timestamp. It loads that URL, or FROM_URL for "js_web" items. Near the end of loading, the
 * page gets the user info and token through JavaScript calls, and a script file may be added to
 * it. Vote and favourite requests go through ContentDao and come back to onRequestResult, keyed by
 * request code; successful ones rewrite the cached item-action response. Full-screen video is
 * moved into a separate container by the chrome client.
 */
package com.jalvonex.zbzfactory.ui.activity.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.evvenix.support.lib.slidr.SlidrHelper;
import com.jalroVia.PageStatistics;
import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.bean.Params;
import com.jalroVia.cache.ApiCache;
import com.jalroVia.cache.StatusStore;
import com.jalroVia.compoent.dialogs.DialogListener;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.CommonUtils;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalroVia.network.JsonUtils;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.bean.UserDegreeBean;
import com.jalvonex.zbzfactory.network.ContentDao;
import com.jalvonex.zbzfactory.b.AdController;
import com.jalvonex.zbzfactory.webbridge.ShareJsBridge;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.CommentBaseActivity;
import com.jalvonex.zbzfactory.ui.activity.FactoryWebViewActivity;
import com.jalvonex.zbzfactory.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Responsible for the display of news details
 *
 */
public class NewsDetailActivity extends CommentBaseActivity implements DialogListener,ResponseListener {
	
	public static final String DEFAULT_STATE = "0";
	/**
	 * Used as the request code for the LoginActivity result, and as the literal 101 for the "good"
	 * vote request; the two never meet, since one arrives in onActivityResult and the other in
	 * onRequestResult.
	 */
	public static final int REQUEST_LOGIN = 101;
	public static final int REQUEST_BAD = 102;
	public static final int REQUEST_FAV = 103;
	public static final int MAX_RETRY = 10;
	public static final int DEFAULT_TIMEOUT = 12;
	private RelativeLayout toolDownLayout;
	private LinearLayout sendCommentLayout;
	/**
	 * Sends the degree, action and cancel requests; each result comes back to this activity
	 * through the ResponseListener callbacks, keyed by the request code passed in.
	 */
	private ContentDao commentPresenter;

	private WebView webView;
	// Base Variables
	private String url = "";


	/**
	 * 从url跳转
	 */
	private String fromUrl = "";
	/**
	 * Script address from the JS_FILE_URL extra; when it is non-empty, injectScripts appends it to
	 * the page head as a script tag.
	 */
	private String jsFileUrl = "";
	/**
	 * A load is redirected only when this is "js_web" and fromUrl is non-empty.
	 */
	private String itemType = "";

	private RelativeLayout toolCommentLayout;
	private Button reloadButton;
	private RelativeLayout toolbarLayout;
	private RelativeLayout loadingLayout;
	/**
	 * Kept so that hideCustomView and the back key can leave full-screen video through the same
	 * code the WebView uses.
	 */
	private NewsChromeClient chromeClient;
	/**
	 * Non-null only while a full-screen video view sits in videoContainer; hasCustomView and
	 * onHideCustomView test this.
	 */
	private View customView;
	private FrameLayout videoContainer;
	/**
	 * Callback from the WebView for the current full-screen view; onHideCustomView must call it so
	 * the page knows full screen ended.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Posts the delayed user-info calls in injectScripts; onDestroy clears it before the WebView
	 * is destroyed.
	 */
	private Handler scriptHandler;
	private PopupWindow optionsPopup;
	private PopupWindow textSizePopup;
	/**
	 * The view's tag holds the current favourite state as a Boolean; a null tag is treated as not
	 * favourited when toggling.
	 */
	private LinearLayout favLayout;
	private ImageView favIcon;
	private JSCallback jsCallback;
	private RelativeLayout toolUpLayout;
	/**
	 * Set to 1 by onResume when logged in, or by reply() when it opens the login screen; reply()
	 * opens login only while this is 0, so repeated page calls start one login screen until the
	 * next onResume resets it.
	 */
	private int loginState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-to-close support must be attached before the content view is set.
		SlidrHelper.attach(this);
		setContentView(R.layout.news_detail_activity);
		initData();
		initViews();
		// JavaScript must be enabled for the bridge registered in initWebView and for every
		// "javascript:" call this activity makes.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// On Wi-Fi a fresh timestamp in seconds is added and stored for this item; elsewhere the
		// stored one is reused, so the URL matches the previous visit. For example, 12345678 ms
		// gives "&t=12345".
		if (NetworkUtil.getNetworkType(NewsDetailActivity.this).equals("wifi")){
			String time = String.valueOf(System.currentTimeMillis()/1000);
			url += "&t="+time;
			
			StatusStore.setVisitTime(NewsDetailActivity.this, objectId, time);
		} else {
			url += "&t="+StatusStore.getVisitTime(NewsDetailActivity.this, objectId);
		}
		
		// url was built in initViews, so initViews must run before this point.
		if (!TextUtils.isEmpty(fromUrl) && itemType.equals("js_web")) {
			webView.loadUrl(fromUrl);
		} else {
			webView.loadUrl(url);
		}
		// Fetches the vote, favourite and comment counts; the reply is handled under request code
		// 100.
		initCommentViews();

		MobclickAgent.onEvent(this, NewsDetailActivity.class.getSimpleName(), "进入新闻详情");
	}
	
	/**
	 * Reads the item id, type, script URL and source URL from the extras, and sets up the request
	 * DAO. objectId, userId and userToken are fields of the base class. If there are no extras,
	 * the string fields keep their empty defaults.
	 */
	private void initData() {
		scriptHandler = new Handler();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			objectId = bundle.getString("ITEM_ID");
			itemType = bundle.getString("ITEM_TYPE");
			jsFileUrl = bundle.getString("JS_FILE_URL");
			fromUrl = bundle.getString("FROM_URL");
		}
		
		// userId and userToken are set only when logged in; checkLoginAndNetwork treats a null
		// value of either as logged out.
		if (UserManager.isLogin()) {
			userId = UserManager.getUserId();
			userToken = UserManager.getToken() == null ? "" : UserManager.getToken();
		}
		commentPresenter = new ContentDao();
		commentPresenter.setListener(this);
	}

	private void initViews() {
		initOptionsPopup();
		RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.ad_layout);
		// Ads run only when the remote switch is "1". The interstitial shows when the stored
		// counter string equals the configured count, and the counter is then set back to "0". A
		// configured count of "0" turns the interstitial off.
		if (UcmManager.getInstance().getConfig("ad_switch").equals("1")) {
			AdController.getInstance().showBanner(this, adLayout);
			
			try {
				if (!UcmManager.getInstance().getConfig("center_ad_count").equals("0")) {
					String count = UcmManager.getInstance().getConfig("center_ad_count");
					if (UserManager.getString("center_ad_count").equals(count)) {
						AdController.getInstance().showInterstitial(this);
						UserManager.putString("center_ad_count", "0");
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}

		loadingLayout = (RelativeLayout) findViewById(R.id.global_loading);

		toolUpLayout = (RelativeLayout) this.findViewById(R.id.rl_tool_up);
		toolDownLayout = (RelativeLayout) this.findViewById(R.id.rl_tool_down);
		toolDownLayout.setVisibility(View.VISIBLE);
		toolUpLayout.setVisibility(View.VISIBLE);

		sendCommentLayout = (LinearLayout) this.findViewById(R.id.layout_send_comment);

		toolCommentLayout = (RelativeLayout) this.findViewById(R.id.rl_tool_comment);
		toolCommentLayout.setVisibility(View.VISIBLE);

		reloadButton = (Button) findViewById(R.id.re_loading);

		// Toggles the options menu below the button; initOptionsPopup does nothing after the first
		// time.
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initOptionsPopup();
				if (!optionsPopup.isShowing()) {
					optionsPopup.showAsDropDown(reloadButton,0,0);
		        } else {
		        	optionsPopup.dismiss();
		        }
			}
		});
		
		initCommentButton();

		findViewById(R.id.banner_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
		((TextView)findViewById(R.id.banner_title)).setText("掌百知");
		videoContainer = (FrameLayout) findViewById(R.id.video_view);
		videoContainer.setVisibility(View.INVISIBLE);
		webView = (WebView) findViewById(R.id.webview);
		initWebView();
		// Needs objectId from initData. Parameters are appended in a fixed order, giving for
		// example "...<id>?pkg_name=<pkg>&token=<tok>&user_id=<uid>&size=middle".
		url = ApiUrls.apiPrefix + ApiUrls.mobilePagePath + objectId + "?pkg_name=" + AppConfig.packageName;

		
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			url += "&token=" + (UserManager.getToken() == null ? "" : UserManager.getToken());
		}
		
		if (!TextUtils.isEmpty(UserManager.getUserId())) {
			url += "&user_id=" + UserManager.getUserId();
		}

		// Stored text size "1" maps to big, "2" (also the default when unset) to middle, and "3"
		// to small; any other value adds no size parameter.
		if ("1".equals(UserManager.getString("text_size", "2"))){
			url += "&size=big";
		} else if ("2".equals(UserManager.getString("text_size", "2"))){
			url += "&size=middle";
		} else if ("3".equals(UserManager.getString("text_size", "2"))){
			url += "&size=small";
		}
		webView.setWebViewClient(new NewsWebViewClient());
		chromeClient = new NewsChromeClient();
		webView.setWebChromeClient(chromeClient);
	}
	
	/**
	 * Builds the options menu once and wires its four actions: favourite, share, refresh and
	 * change size. Later calls return at once because optionsPopup is already set.
	 */
	private void initOptionsPopup() {
		if (optionsPopup == null) {
			View parentView = getLayoutInflater().inflate(R.layout.news_detail_opterate_layout, null);
			// 115 dp wide, and focusable so that it takes touches away from the page.
			optionsPopup = new PopupWindow(parentView, ViewUtils.dpToPx(this, 115), LayoutParams.WRAP_CONTENT,true);		
			optionsPopup.setTouchable(true);
			optionsPopup.setOutsideTouchable(true);
			// A non-null background drawable is what lets a PopupWindow close on an outside touch
			// on older Android versions.
			optionsPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
			
			favLayout = (LinearLayout) parentView.findViewById(R.id.fav);
			favIcon = (ImageView) parentView.findViewById(R.id.iv_fav);
			favLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkLoginAndNetwork()) {
						// Toggles the tag: null or false becomes true, true becomes false. The
						// icon changes at once, before the server replies.
						boolean state = favLayout.getTag() != null ? !(Boolean)favLayout.getTag() : true;
						if (state) {
							favIcon.setImageResource(R.drawable.global_fav_p);
						} else {
							favIcon.setImageResource(R.drawable.global_fav_d);
						}
						v.setTag(state);
						if (state) {
							// Adding uses REQUEST_FAV (103) through requestActionStatus; removing
							// uses 104 through requestOperationStatus. onRequestResult tells them
							// apart by these codes.
							sendAction("fav", REQUEST_FAV);
						} else {
							cancelAction("fav", 104);
						}
						optionsPopup.dismiss();
					}
				}
			});

			parentView.findViewById(R.id.share).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Asks the page, through the bridge, to show or hide its share toolbar.
					jsCallback.troggleSnsToolbar();
					optionsPopup.dismiss();
				}
			});

			parentView.findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Recreates the bridge and picks the cache mode again before the reload.
					initWebView();
					// Adds the size and user id only when the URL has no "size" yet, so repeated
					// refreshes do not stack them.
					if (!url.contains("size")) {
						if ("1".equals(UserManager.getString("text_size", "2"))){
							url += "&size=big";
						} else if ("2".equals(UserManager.getString("text_size", "2"))){
							url += "&size=middle";
						} else if ("3".equals(UserManager.getString("text_size", "2"))){
							url += "&size=small";
						}
						
						if (UserManager.getUserId() != null) {
							url += "&user_id=" + UserManager.getUserId();
						}
						
					}
					// The first refresh without a timestamp adds one. Later refreshes on Wi-Fi cut
					// the URL at the last "&t" and add a new time, for example
					// "...&size=middle&t=100" becomes "...&size=middle&t=200". Off Wi-Fi the old
					// time stays.
					if (!url.contains("&t")){
						String time = String.valueOf(System.currentTimeMillis()/1000);
						url += "&t="+time;
						StatusStore.setVisitTime(NewsDetailActivity.this, objectId, time);
					} else {
						if (NetworkUtil.getNetworkType(NewsDetailActivity.this).equals("wifi")){
							url = url.substring(0,url.lastIndexOf("&t"));
							String time = String.valueOf(System.currentTimeMillis()/1000);
							url += "&t="+time;
							
							StatusStore.setVisitTime(NewsDetailActivity.this, objectId, time);
						}
					}
					// Removes "&model" and everything after it from the URL.
					int index = url.indexOf("&model");
					if (index != -1) {
						url = url.substring(0, index);
					}
					webView.loadUrl(url);
					MobclickAgent.onEvent(NewsDetailActivity.this, "NewsDetailActivity", "刷新");
					// Reloads the toolbar counts together with the page.
					initCommentViews();
					optionsPopup.dismiss();
				}
			});

			parentView.findViewById(R.id.change_size).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					optionsPopup.dismiss();
					if (!NetworkUtil.isNetworkAvailable(NewsDetailActivity.this)) {
						ToastUtil.showShort(NewsDetailActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
					} else {
						showTextSizePopup();
					}
				}
			});

		}
	}

	/**
	 * Builds a new size menu each time it opens and colours the stored size. Each choice resizes
	 * the page through chgFontSize and saves the code ("1" large, "2" middle, "3" small) that the
	 * URL builders read on later loads.
	 */
	private void showTextSizePopup() {
		View view = getLayoutInflater().inflate(R.layout.news_detail_change_text_size, null);
		textSizePopup = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);		
		textSizePopup.setTouchable(true);
		textSizePopup.setOutsideTouchable(true);
		textSizePopup.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
		TextView bigSize = (TextView) view.findViewById(R.id.big);
		TextView smallSize = (TextView) view.findViewById(R.id.small);
		TextView middleSize = (TextView) view.findViewById(R.id.middle);
		if ("1".equals(UserManager.getString("text_size", "2"))){
			bigSize.setTextColor(getResources().getColor(R.color.tv_blue_3b9bec));
		} else if ("2".equals(UserManager.getString("text_size", "2"))){
			middleSize.setTextColor(getResources().getColor(R.color.tv_blue_3b9bec));
		} else if ("3".equals(UserManager.getString("text_size", "2"))){
			smallSize.setTextColor(getResources().getColor(R.color.tv_blue_3b9bec));
		}
		bigSize.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Caching is turned off so that later loads fetch the page again and do not reuse
				// the old copy.
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				webView.loadUrl("javascript:chgFontSize('large')");
				webView.requestFocus();
				UserManager.putString("text_size", "1");
				textSizePopup.dismiss();
			}
		});
		smallSize.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				webView.loadUrl("javascript:chgFontSize('small')");
				webView.requestFocus();
				UserManager.putString("text_size", "3");
				textSizePopup.dismiss();
			}
		});
		middleSize.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				webView.loadUrl("javascript:chgFontSize('middle')");
				webView.requestFocus();
				UserManager.putString("text_size", "2");
				textSizePopup.dismiss();
			}
		});

		textSizePopup.showAsDropDown(reloadButton, 0, 0);
	}
	/**
	 * Registers a new JSCallback under the name "android"; a later call replaces the earlier
	 * object under the same name. It also adds the app tag to the user agent and sets the cache
	 * mode.
	 */
	private void initWebView() {
		jsCallback = new JSCallback(this, webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.addJavascriptInterface(jsCallback, "android");
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent = CommonUtils.appendUserAgent(userAgent);
        webView.getSettings().setUserAgentString(userAgent);
        if (NetworkUtil.isNetworkAvailable(NewsDetailActivity.this)) {
			// When online, checkAndUpdateVisit decides, using the remote cache time, whether to
			// bypass the cache. Offline, cached content is always preferred.
			if (StatusStore.checkAndUpdateVisit(NewsDetailActivity.this, objectId, UcmManager.getInstance().getConfig("news_detail_cache_time"))){
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
			} else {
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		} else {
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
        // Images stay blocked until injectScripts, or the progress hook at 90, unblocks them, so
        // the text appears first.
        webView.getSettings().setBlockNetworkImage(true); // 设置WebView是否显示图片
	}
	
	/**
	 * Takes up any login change made in another screen: the ids are read again, the page is told
	 * through isLogin, and loginState is reset.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.trackResume(this);
		webView.onResume();
		userId = UserManager.getUserId();
		// A null token is stored as "", so after this only a null userId makes
		// checkLoginAndNetwork treat the user as logged out.
		userToken = UserManager.getToken() == null ? "" : UserManager.getToken();
		
		if (UserManager.isLogin()) {
			webView.loadUrl("javascript:isLogin('yes')");
			loginState = 1;
		} else {
			webView.loadUrl("javascript:isLogin('no')");
			loginState = 0;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Calls WebView.onPause through reflection; any of the three reflection failures is
			// only logged.
			webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending runnables are cleared first, so the delayed task in injectScripts cannot run
		// against a destroyed WebView.
		scriptHandler.removeCallbacksAndMessages(null);
		webView.destroy();
	}

	/**
	 * With comments on, the comment button gets its listener but is then made not clickable;
	 * bindDegree makes it clickable again once the counts arrive. With comments off, both the
	 * comment button and the send bar are hidden.
	 */
	private void initCommentButton() {
		if (UcmManager.getInstance().getConfig("comment_switch").equals("1")) {
			toolCommentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("ITEM_ID", objectId);
					bundle.putString("ITEM_TYPE", "item");
					ActivityUtil.startActivity(NewsDetailActivity.this, CommentListActivity.class, bundle, -1);
				}
			});
			
			toolCommentLayout.setClickable(false);
		} else {
			toolCommentLayout.setVisibility(View.GONE);
			sendCommentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPositive(int type, Params params) {
		switch (type) {
		// NOTICE_DIALOG_REQUEST comes from the base class; accepting the notice saves a flag in
		// the "COMMENT_TAG" preferences.
		case NOTICE_DIALOG_REQUEST:

			SharedPreferences preferences = getSharedPreferences("COMMENT_TAG", Context.MODE_PRIVATE);
			preferences.edit().putBoolean("COMMENT_NOTICE", true).commit();
			break;
		}
	}

	@Override
	public void onNegative(int type, Params params) {
	}

	@Override
	public void onNeutral(int type, Params params) {
	}

	/**
	 * Changed on each configuration change; read only in onShowCustomView.
	 */
	private Boolean isPortrait = true;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		//检测屏幕的方向：纵向或横向
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		} else if (newConfig.orientation
				== Configuration.ORIENTATION_PORTRAIT){
			isPortrait = true;
		}
	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string.
	 */
	public static String escapeJs(Object value) {
		// Backslashes are escaped first, so the backslashes added for quotes and line breaks are
		// not doubled. For example, a'b becomes a\'b and a\b becomes a\\b; a null value gives
		// "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Runs from both onPageFinished and the progress-90 hook, so it can run more than once per
	 * load. Each run appends the script tag, unblocks images at once, and after 300 ms sends the
	 * user info and token and hides the loading view.
	 */
	private void injectScripts() {
		if (!TextUtils.isEmpty(jsFileUrl)) {
			String loadScript = "(function main() {"
					+"var scriptFile = document.createElement('script');"
					+"scriptFile.setAttribute(\"src\",'"+jsFileUrl+"');"
					+"document.getElementsByTagName(\"head\")[0].appendChild(scriptFile);"
					+"})();";
			//执行刚才写的js文件注入代码
			webView.loadUrl("javascript:" + loadScript);
		}

		scriptHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The userId field is used here for the info call, while the token call reads
				// UserManager, so the two can differ until onResume syncs them.
				if (TextUtils.isEmpty(userId)) {
					webView.loadUrl("javascript:initUserInfo('not_login','','')");
				} else {
					webView.loadUrl("javascript:initUserInfo('" + userId + "','" + escapeJs(UserManager.getUser().getAvatar()) + "','" + escapeJs(UserManager.getUser().getNickname()) + "')");
				}
				
				if (TextUtils.isEmpty(UserManager.getUserId())) {
					webView.loadUrl("javascript:initUserIdAndToken('not_login','','')");
				} else {
					webView.loadUrl("javascript:initUserIdAndToken('" + UserManager.getUserId() + "'" +"," + "'"+(UserManager.getToken() == null ? "" : UserManager.getToken())+"')");
				}
				loadingLayout.setVisibility(View.GONE);
				videoContainer.setVisibility(View.VISIBLE);
			}
		}, 300);
        
		webView.getSettings().setBlockNetworkImage(false); // 设置WebView是否显示图片

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.trackPause(this);
		try {
			webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 100 sends the reply to onRequestResult and then to bindDegree.
	 */
	public void initCommentViews() {
		HashMap<String, String> postParam = new HashMap<String, String>();
		postParam.put("item_id", objectId);
		commentPresenter.requestUserDegree(100, postParam, true);
	}
	
	/**
	 * Binds the server counts and flags to the toolbar and sets the vote, comment and send
	 * listeners. A count that is missing or not a number throws NumberFormatException, which stops
	 * the rest of the binding; onRequestResult catches it.
	 */
	private void bindDegree(final UserDegreeBean.UserDegreeMasterBean degree) throws NumberFormatException {
		final TextView upText = (TextView) this.findViewById(R.id.textView_tool_up);
		final TextView commentText = (TextView) this.findViewById(R.id.textView_tool_comment);
		final ImageView upIcon = (ImageView) this.findViewById(R.id.imageButton_tool_up);
		final TextView downText = (TextView) this.findViewById(R.id.textView_tool_down);
		final ImageView downIcon = (ImageView) this.findViewById(R.id.imageButton_tool_down);

		// 点击发表评论按钮
		sendCommentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentDialog.show();
				showKeyboard();
				
			}
		});

		// When all four fields are null, only the send-comment listener is set; the vote and
		// comment buttons keep their earlier state.
		if (degree.getGood() == null 
				&& degree.getClose_comment() == null && degree.getBad() == null && degree.getId() == null) {

		} else {
			toolUpLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkLoginAndNetwork()) {
						// A missing count is treated as "0". The number shown rises by one at
						// once, for example "7" shows formatCount(8), and both vote buttons are
						// locked before the request goes out.
						if (degree.getGood() == null) {
							degree.setGood("0");
						}
						upText.setText(formatCount(Integer.valueOf(degree.getGood()) + 1));
						toolUpLayout.setClickable(false);
						toolDownLayout.setClickable(false);
						upIcon.setImageResource(R.drawable.tool_good_s);
						flashView(findViewById(R.id.good_plus));
						// 101 here is the code that onRequestResult handles as the "good" result.
						sendAction("good", 101);
					}
				}
			});
			
			toolDownLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkLoginAndNetwork()) {
						if (degree.getBad() == null) {
							degree.setBad("0");
						}
						downIcon.setImageResource(R.drawable.tool_down_p);
						downText.setText(formatCount(Integer.valueOf(degree.getBad()) + 1));
						toolUpLayout.setClickable(false);
						toolDownLayout.setClickable(false);
						flashView(findViewById(R.id.bad_plus));
						sendAction("bad", REQUEST_BAD);
					}
				}
			});

			toolCommentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("ITEM_ID", objectId);
					bundle.putString("ITEM_TYPE", "item");
					ActivityUtil.startActivity(NewsDetailActivity.this, CommentListActivity.class, bundle);
					MobclickAgent.onEvent(NewsDetailActivity.this, "NewsDetailActivity", "评论");
				}
			});
			
			if (degree != null) {
				String upNumber = degree.getGood();
				String downNumber = degree.getBad();
				boolean upFlag = degree.getUser_good();
				boolean downFlag = degree.getUser_bad();
				boolean favFlag = degree.getUser_fav();
				upText.setText(formatCount(Integer.valueOf(upNumber)));
				downText.setText(formatCount(Integer.valueOf(downNumber)));
				commentText.setText(formatCount(Integer.valueOf(degree.getComment())));
				if (upFlag) {
					upIcon.setImageResource(R.drawable.tool_good_s);
				} else {
					upIcon.setImageResource(R.drawable.tool_good_d);
				}

				if (downFlag) {
					downIcon.setImageResource(R.drawable.tool_down_p);
				} else {
					downIcon.setImageResource(R.drawable.tool_down_d);
				}
				
				// One earlier vote in either direction locks both vote buttons.
				if (upFlag || downFlag) {
					//一旦点击赞或者踩，点击失效
					toolUpLayout.setClickable(false);
					toolDownLayout.setClickable(false);
				}

				// The favourite toggle reads this tag, so it must match the server state.
				favLayout.setTag(favFlag);
				if (favFlag) {
					favIcon.setImageResource(R.drawable.global_fav_p);
				} else {
					favIcon.setImageResource(R.drawable.global_fav_d);
				}
				String close_comment = degree.getClose_comment();
				toolCommentLayout.setClickable(true);
				// Only "1" closes comments; the button then shows a toast instead of opening the
				// comment list.
				if (close_comment != null && close_comment.equals("1")){
					commentText.setText("评论关闭");
					toolCommentLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ToastUtil.showShort(NewsDetailActivity.this, "该文章的评论已关闭");
						}
					});
				}
			}
		}

	}

	/**
	 * reqCode only chooses the onRequestResult branch for the reply; the action name is sent as
	 * given.
	 */
	public void sendAction(String action, final int reqCode){		
		HashMap<String, String> postParam = new HashMap<String, String>();
		postParam.put("action", action);
		postParam.put("object_id", objectId);
		postParam.put("object_type", "item");
		commentPresenter.requestActionStatus(reqCode, postParam);
	}	
	
	public void cancelAction(String action, final int reqCode){
		HashMap<String, String> postParam = new HashMap<String, String>();
		postParam.put("action", action);
		postParam.put("object_id", objectId);
		postParam.put("object_type", "item");
		commentPresenter.requestOperationStatus(reqCode, postParam);
	}
	
	/**
	 * 检查登录和网络状态
	 */
	@Override
	protected boolean checkLoginAndNetwork() {
		// Returns false when userId or userToken is null, and then opens login for a REQUEST_LOGIN
		// result. It also returns false when offline, and then shows a toast. Empty strings count
		// as logged in.
		if(userId==null||userToken==null){
			ActivityUtil.startActivity(NewsDetailActivity.this, LoginActivity.class, null, REQUEST_LOGIN);
		}else if(!NetworkUtil.isNetworkAvailable(this)){
			ToastUtil.showShort(NewsDetailActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
		}else{
			return true;
		}
		return false;
	}

    public void onReplyClick(String commentId) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login result with data carries the new id and token in its extras; the counts are
		// fetched again so the user flags are correct.
		if (requestCode == REQUEST_LOGIN) {
			if (data != null) {
				userId = data.getStringExtra("user_id");
				userToken = data.getStringExtra("token");
				initCommentViews();
			}
		} else if (requestCode == REQUEST_FAV) {
			if (data != null) {

				if (TextUtils.isEmpty(UserManager.getUserId())) {
					webView.loadUrl("javascript:initUserIdAndToken('not_login','','')");
				} else {
					webView.loadUrl("javascript:initUserIdAndToken('" + UserManager.getUserId() + "'" +"," + "'"+(UserManager.getToken() == null ? "" : UserManager.getToken())+"')");
					
				}
			}
		}
	}

	/**
	 * Methods called from the page through the "android" name. The WebView runs them off the UI
	 * thread, so view work is posted with runOnUiThread.
	 */
	public class JSCallback extends ShareJsBridge {
		
		public JSCallback(Context context, WebView webView) {
			super(context, webView);
		}

		@JavascriptInterface
		public void reply(final String commentText, final String toCommentId, final String replyUserId, final String replyToName) {
			if (!NetworkUtil.isNetworkAvailable(NewsDetailActivity.this)) {
				ToastUtil.showShort(NewsDetailActivity.this, NewsDetailActivity.this.getString(R.string.NETWORK_NOT_CONNECTED));
			} else if (UserManager.isLogin()){
				// The reply target goes into base-class fields before the dialog opens, so that
				// sending the comment can use them.
				NewsDetailActivity.this.replyUserId = replyUserId;
				NewsDetailActivity.this.toCommentId = toCommentId;
				NewsDetailActivity.this.replyToName = replyToName;
				NewsDetailActivity.this.replyToContent = commentText;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						commentDialog.show();
						commentEditText.setHint("回复:"+NewsDetailActivity.this.replyToName);
					}
				});
			} else {
				if (loginState ==0) {
					loginState = 1;
					ActivityUtil.startActivity(NewsDetailActivity.this, LoginActivity.class);
				}
			}
		}
		
		@JavascriptInterface
		public void clickUpOperate(final String itemId, final String userId) {
			if(checkLoginAndNetwork()){
				// A vote on the user's own item only shows a toast.
				if( !TextUtils.isEmpty(userId) && userId.equals(UserManager.getUserId())){
					ToastUtil.showShort(NewsDetailActivity.this, "把赞留给别人吧~");
				}else{
					onReplyClick(itemId);
				}
			}
		}
		 
	 }
	
    /**
     * Handles full-screen video: the WebView's view is moved into videoContainer in landscape, and
     * it is taken back out in portrait. It also supplies a default poster and drives the user-info
     * calls from load progress.
     */
    public class NewsChromeClient extends WebChromeClient {
    	
         private Bitmap defaultPoster; 
         private View loadingView; 
         
         @Override
         public void onShowCustomView(View view, CustomViewCallback callback) {
        	 if (isPortrait) {
             }
        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        			 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        	 findViewById(R.id.info_banner).setVisibility(View.GONE);
	         toolbarLayout.setVisibility(View.GONE);
        	 webView.setVisibility(View.GONE);
             // If a view is already full screen, the new one is refused by telling its callback to
             // hide at once, and the current view stays.
             if (customView != null) {
                 callback.onCustomViewHidden();
                 return;
             }
             videoContainer.addView(view);
             customView = view;
             customViewCallback = callback;
             videoContainer.setVisibility(View.VISIBLE);
         }
         
         /* Cancel the full screen mode  */
         @Override
         public void onHideCustomView() {
             // Does nothing when no video is full screen, so calling it twice, or from the back
             // key, is harmless.
             if (customView == null) {
                 return;
             }
             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	 findViewById(R.id.info_banner).setVisibility(View.VISIBLE);         
        	 toolbarLayout.setVisibility(View.VISIBLE);
        	 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
             customView.setVisibility(View.GONE);
             videoContainer.removeView(customView);
             customView = null;
             // customView is cleared before the callback is told, so hasCustomView reports false
             // from this point on.
             customViewCallback.onCustomViewHidden();
             webView.setVisibility(View.VISIBLE);
         }
         
         /*
          * @return 视频播放的默认图   
          */
         @Override  
         public Bitmap getDefaultVideoPoster() {
             // The poster is decoded once and then reused.
             if (defaultPoster == null) {
                 defaultPoster = BitmapFactory.decodeResource(getResources(),  
                 R.drawable.ic_launcher);  
             }  
             return defaultPoster;  
         }  
           
        /* @return 视频加载时进程loading */  
         @Override  
         public View getVideoLoadingProgressView() {
             if (loadingView == null) { 
             }  
             return loadingView;  
         }  
         
         @Override
         public void onReceivedTitle(WebView view, String title) {
              NewsDetailActivity.this.setTitle(title);
         }
         
         @Override
         public void onProgressChanged(WebView view, int newProgress) {
 			Log.d("LOL TEST", "newProgress is" + newProgress);

 			// Runs only when the reported progress equals exactly 90. It hides the loader, sends
 			// the user info and token, and calls injectScripts. onPageFinished calls injectScripts
 			// as well.
 			if(newProgress == 90){
 				loadingLayout.setVisibility(View.GONE);
 	            
 	            if (TextUtils.isEmpty(UserManager.getUserId())) {
 					webView.loadUrl("javascript:initUserInfo('not_login','','')");
 				} else {
 					webView.loadUrl("javascript:initUserInfo('" + UserManager.getUserId() + "','" + escapeJs(UserManager.getUser().getAvatar()) + "','" + escapeJs(UserManager.getUser().getNickname()) + "')");
 				}
 	            
 	            if (TextUtils.isEmpty(UserManager.getUserId())) {
 					webView.loadUrl("javascript:initUserIdAndToken('not_login','','')");
 				} else {
 					webView.loadUrl("javascript:initUserIdAndToken('" + UserManager.getUserId() + "'" +"," + "'"+(UserManager.getToken() == null ? "" : UserManager.getToken())+"')");
 					
 				}

            	injectScripts();
 				webView.getSettings().setBlockNetworkImage(false); // 设置WebView是否显示图片				
 			} 

         }
    }
    
	 /**
	  * Loads an error page from the app assets on failure, and sends every link the page opens out
	  * of this WebView.
	  */
	 class NewsWebViewClient extends WebViewClient{
        @Override  
        public void onReceivedError(WebView view, int errorCode,  
                String description, String failingUrl) {
        	view.stopLoading();
			view.clearView();
			// This loadUrl call, like the others in this class, does not pass through
			// shouldOverrideUrlLoading.
			view.loadUrl("file:///android_asset/error.html");
        } 
  
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("tel:") < 0) {
            } 
            
            // an apk goes to the browser, a phone number to the dialer
            if (url.endsWith("apk") || url.indexOf("tel:") >= 0) {
            	try {
            		Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setData(Uri.parse(url));
					startActivity(intent); 
				} catch (Exception e) {
					ToastUtil.showShort(NewsDetailActivity.this, "无可用浏览器，请下载后重试");
					e.printStackTrace();
				}
            	
            } else {
            	// Every other link opens in FactoryWebViewActivity with a fixed title.
            	Bundle bundle = new Bundle();
                bundle.putString("PARAM_WEBURL", url);
                bundle.putString("PARAM_TITLE", "详情");
                ActivityUtil.startActivity(NewsDetailActivity.this, FactoryWebViewActivity.class,bundle);
            }
            
            // Returning true means the WebView never follows a link itself.
            return true;
        }
         
        @Override
        public void onPageFinished(WebView view, String url) {
        	injectScripts();
        	super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
 			// Guarded because loadingLayout is set in initViews.
 			if(loadingLayout !=null){
 				loadingLayout.setVisibility(View.VISIBLE);
 			}
        	super.onPageStarted(view, url, favicon);
        }
	 }

	/**
	 * Sends each result to its branch by request code; a null result is ignored. A successful vote
	 * or favourite also updates the cached degree response, so the next load shows it.
	 */
	@Override
	public void onRequestResult(int requestCode, BaseBean object) {

		if (object == null) {
			return;
		}
		switch (requestCode) {
		case 100:
			UserDegreeBean commentsDegree = (UserDegreeBean) object;
			if (commentsDegree != null) {
				// Errors from bindDegree, such as a count that is not a number, are only logged.
				try {
					bindDegree(commentsDegree.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 101: 
			DefaultBean defaultBean = (DefaultBean) object;
			if (defaultBean!=null && defaultBean.getData()!=null && defaultBean.getData().isResult()) {
				updateDegreeCache("good");
			}
			break;
		case REQUEST_BAD: 
			defaultBean = (DefaultBean) object;
			if ( defaultBean != null && defaultBean.getData()!=null && defaultBean.getData().isResult()) {
				updateDegreeCache("bad");
			}
			break;
		case REQUEST_FAV:
			defaultBean = (DefaultBean) object;
			if (defaultBean !=null && defaultBean.getData()!=null && defaultBean.getData().isResult()) {
				updateDegreeCache("fav");
				ToastUtil.showShort(this, getString(R.string.fav_success));
				MobclickAgent.onEvent(NewsDetailActivity.this, "NewsDetailActivity", "收藏");
			} else {
				ToastUtil.showShort(this, getString(R.string.fav_failed));
			}
			break;
		case 104: 
			defaultBean = (DefaultBean) object;
			if (defaultBean !=null && defaultBean.getData()!=null && defaultBean.getData().isResult()) {
				updateDegreeCache("defav");
				ToastUtil.showShort(this, getString(R.string.cancel_fav_success));
			} else {
				ToastUtil.showShort(this, getString(R.string.cancel_fav_success_failed));
			}
			// This analytics event is sent whether or not the removal succeeded.
			MobclickAgent.onEvent(NewsDetailActivity.this, "NewsDetailActivity", "取消收藏");
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
	}

	@Override
	public void onRequestError(VolleyError error, int requestCode) {
	}
	/**
	 * Loads the cached degree response stored under the JSON of item_id and the item-actions path.
	 * For "good" and "bad" it adds one to the count and sets the user flag, for example good "4"
	 * becomes "5" with user_good true; "fav" and "defav" set the favourite flag. It writes the
	 * result back under the same key and does nothing when there is no cached data.
	 */
	private void updateDegreeCache(String action) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("item_id", objectId);
		param.put("api", ApiUrls.itemActionsPath);
		String cache = ApiCache.getCache(JsonUtils.toJson(param), this);
		UserDegreeBean retBean = (UserDegreeBean) JsonUtils.fromJson(cache, UserDegreeBean.class);

		if (retBean != null && retBean.getData() != null) {
			if (action.equals("good")) {
				int count = Integer.valueOf(retBean.getData().getGood());
				count++;

				retBean.getData().setGood(count + "");
				retBean.getData().setUser_good(true);
			} else if (action.equals("bad")) {
				int count = Integer.valueOf(retBean.getData().getBad());
				count++;
				retBean.getData().setBad(count + "");
				retBean.getData().setUser_bad(true);
			} else if (action.equals("fav")) {
				retBean.getData().setUser_fav(true);
			} else if (action.equals("defav")) {
				retBean.getData().setUser_fav(false);
			}
			// Serialised with BrowserCompatible and stored under the same key it was read from.
			cache = JSON.toJSONString(retBean, SerializerFeature.BrowserCompatible);
			ApiCache.putCache(JsonUtils.toJson(param), cache, NewsDetailActivity.this);
		}


	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back leaves full-screen video and consumes the key; otherwise it finishes the
	        // activity and still passes the key to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if (hasCustomView()) {
	        		hideCustomView();
	        		return true;
	        	} else {
	        		finish();
	        	}
	        }
	        return super.onKeyDown(keyCode, event);
	 }
	 
	 /**
	  * True while a video view is shown full screen.
	  */
	 public boolean hasCustomView() {
		 if (customView != null) {
			 return true;
		 }
		 return false;
	 }
	 
	 /**
	  * Goes through the chrome client so that leaving full screen has one code path.
	  */
	 public void hideCustomView() {
		 chromeClient.onHideCustomView();
	 }
}
