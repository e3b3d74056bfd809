/*
 * Shows a web page named in the launching intent inside a WebView, under a banner with back, close
 * and more-options controls. onCreate first reads the address and title through initTitle.
 * initWebView then picks a cache mode, appends token, user and app parameters to the address and
 * loads it. DetailWebViewClient and DetailChromeClient react to load events: they show and hide
 * the loading dialog and pass user details to the page through javascript: calls when it is on the
 * app server's host. They also swap in a bundled error page on failure and move full-screen video
 * into videoContainer. The back key and the back button step through the page history before
 * finishing.
 */
package com.jalvonex.zbzfactory.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalroVia.PageStatistics;
import com.jalroVia.UserManager;
import com.jalroVia.cache.StatusStore;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.CommonUtils;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.NetworkUtil;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.ApiUrls;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;
import com.jalvonex.zbzfactory.webbridge.BrowserDownloadListener;
import com.jalvonex.zbzfactory.webbridge.ShareJsBridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

public class FactoryWebViewActivity extends FactoryBaseActivity {
    private WebView webView;
    private String userId;
    private Handler uiHandler;
    private ShareJsBridge jsBridge;
    private TextView closeButton;
    private FrameLayout videoContainer;
    /**
     * Non-null only while a full-screen view sits in videoContainer; hasCustomView and the back
     * key test it.
     */
    private View customView;
    private DetailChromeClient chromeClient;
    /**
     * Saved together with customView; onHideCustomView calls it to tell the WebView its
     * full-screen view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private  LoadingDialog loadingHelper;
    /**
     * Starts as the intent's address; initWebView appends query parameters to it, so refresh,
     * open-in-browser and share all use the extended address.
     */
    private String url="";
    private Bundle extras=new Bundle();

    private String title="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbzfactory_webview_activity);
	    loadingHelper=new LoadingDialog(this);
	    uiHandler=new Handler();
	    videoContainer=(FrameLayout) findViewById(R.id.video_view);
	    webView = (WebView)findViewById(R.id.alb_detail);
	    closeButton=(TextView) this.findViewById(R.id.banner_close);
	    closeButton.setVisibility(View.VISIBLE);
	    closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    // The bridge must exist before initWebView, which registers it on the WebView.
	    jsBridge =new ShareJsBridge(this,webView);
	    // Read once here; the page callbacks test this copy to decide whether to pass user
	    // details.
	    userId= UserSession.getUserId();
	    // initTitle must run before initWebView because it sets url, which initWebView uses for
	    // the bridge test, the cache choice and the load.
	    initTitle();
	    initWebView();
	    findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back through the WebView history, and finishes only when there is no
				// earlier page.
				if(webView.canGoBack()){
					
					webView.goBack();
				}else{
				   finish();

					 }
				
				
			}
		});
	    findViewById(R.id.more_options).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.webview_more_option_layout, null);
				// The last argument makes the popup focusable, so the back key reaches it rather
				// than the activity.
				final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				
				popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
				// 设置点击菜单以外其他地方以及返回键退出
				popupWindow.showAsDropDown(v);
				
				view.findViewById(R.id.third_web).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						                try {
											// Hands the current url, with its appended parameters,
											// to any app that handles ACTION_VIEW; if
											// startActivity throws, dismiss is skipped and the
											// popup stays open.
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(url));
											startActivity(intent);
							               popupWindow.dismiss();
											} catch (Exception e) {
									        e.printStackTrace();
											}
						
						
					}
				});
				view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// LOAD_NO_CACHE stays set for every later load in this WebView, not just
						// this refresh.
						webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						webView.loadUrl(url);
						popupWindow.dismiss();
						
						
					}
				});
				view.findViewById(R.id.share_url).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						jsBridge.troggleSnsToolbar(url);
						popupWindow.dismiss();
						
						
					}
				});
			}
		});
	}
	
    /**
     * 
     * 初始化WebView.
     */
    private void initWebView() {
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// the bridge is for the app's own pages only, not for a page of another site
		if (isAppPage(url)) {
			webView.addJavascriptInterface(jsBridge, "android");
		}
		if (NetworkUtil.isNetworkAvailable(this)) {
			// Online, the cache is bypassed when checkAndUpdateVisit returns true for this url
			// with the configured news_detail_cache_time value; otherwise, and whenever offline,
			// cached copies are used first.
			if (StatusStore.checkAndUpdateVisit(this, url,
					UcmManager.getInstance().getConfig("news_detail_cache_time"))) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Images stay blocked until onPageFinished or a progress of 90 or more unblocks them.
		webView.getSettings().setBlockNetworkImage(true);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		String userAgent = webView.getSettings().getUserAgentString(); // 默认webval的userAgentString
		webView.getSettings().setUserAgentString(CommonUtils.appendUserAgent(userAgent)); // 设置userAgentString
		
		chromeClient = new DetailChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new DetailWebViewClient());
        if (!TextUtils.isEmpty(UserSession.getToken()) && !TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url = url + "&token=" + CommonUtils.md5(UserSession.getToken());
			} else {
				url = url + "?token=" + CommonUtils.md5(UserSession.getToken());
			}
		}
	    if (!TextUtils.isEmpty(UserSession.getUserId()) && !TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url = url + "&user_id=" + UserSession.getUserId();
			} else {
				url = url + "?user_id=" + UserSession.getUserId();
			}
		}
	    // appName is added whenever url is non-empty, even with no session.
	    if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url = url + "&appName=" + AppConfig.packageName;
			} else {
				url = url + "?appName=" + AppConfig.packageName;
			}
		}
		webView.setDownloadListener(new BrowserDownloadListener(this));
		webView.loadUrl(url);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	}
    
    /**
     * With no extras, url stays "" so every parameter step is skipped; a null title leaves the
     * layout's own banner text.
     */
    private void initTitle() {
    
		TextView titleView = (TextView) this.findViewById(R.id.banner_title);
		
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			Bundle extras=getIntent().getExtras();
			url=extras.getString("PARAM_WEBURL");
			title=extras.getString("PARAM_TITLE");
			if("详情".equals(title)){
				titleView.setText("掌百知");
			}else if(title!=null){
				titleView.setText(title);
			}
			
			
		}
		
	}
   class DetailWebViewClient extends WebViewClient {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The failed page is stopped and cleared, then message 1 makes errorHandler load
				// the bundled error page.
				view.stopLoading();
				view.clearView();
				Message msg = errorHandler.obtainMessage();
				msg.what = 1;
				errorHandler.sendMessage(msg);
			}

			/**
			 * Return value is always true, so every navigation goes through this method.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // a link from the app's own page to another site opens in the browser, where the
			    // bridge does not reach; a phone number opens in the dialer
			    if(url.indexOf("tel:")<0 && (isAppPage(url) || !isAppPage(FactoryWebViewActivity.this.url))){
			    	view.loadUrl(url);
			    } else {
			    	try {
			    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			    }
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				webView.requestFocus();
				webView.postInvalidate();
				loadingHelper.dismiss();
				// Any exception while building these scripts is swallowed, so image unblocking
				// below still runs.
				try {
					// a page of another site is not told who the user is
					if (TextUtils.isEmpty(userId) || !isAppPage(url)) {
						webView.loadUrl("javascript:initUserInfo('not_login',' ','')");
					} else {
						// Avatar and nickname go through escapeJs before being placed inside the
						// single-quoted JavaScript literals.
						webView.loadUrl("javascript:initUserInfo('" + userId + "','"
								+ NewsDetailActivity.escapeJs(UserSession.getCurrentUser().getAvatar_small()) + "','"
								+ NewsDetailActivity.escapeJs(UserSession.getCurrentUser().getNickname()) + "')");
					}
					if (TextUtils.isEmpty(UserSession.getUserId()) || !isAppPage(url)) {
						webView.loadUrl("javascript:initUserIdAndToken('not_login','','')");
					} else {
						webView.loadUrl("javascript:initUserIdAndToken('"
								+ UserSession.getUserId() + "'" + "," + "'"
								+ (UserSession.getToken() == null ? "" : UserSession.getToken()) + "')");
					}
				} catch (Exception e) {
				}
				
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError e) {
				// cancel refuses the load on any certificate error, with no prompt to the user.
				handler.cancel();
				Log.d("LOL TEST","Web Page onReceivedSslError!");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start shows the dialog; onPageFinished or a progress of 90 or more
				// dismisses it.
				loadingHelper.show();
				super.onPageStarted(view, url, favicon);
			}
		}
		
		// 关于error的handler
	protected Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// readAssetFile joins lines without line breaks and returns null if the asset
				// can't be read.
				String html5 = readAssetFile("error.html");
				webView.loadData(html5, "text/html", "utf-8");
				break;
			}
		}
	};

	public class DetailChromeClient extends WebChromeClient
	{
		private Bitmap posterBitmap;
		private View loadingView;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Orientation, full-screen mode and the hidden web view and banner are applied before
			// the duplicate check; a second view is then refused through its own callback.
			FactoryWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        FactoryWebViewActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        webView.setVisibility(View.GONE);
	        findViewById(R.id.game_banner).setVisibility(View.GONE);
	        // 已有自定义视图时，直接结束新的视图
	        if (customView != null) {
	            callback.onCustomViewHidden();
	            return;
	        }
	        videoContainer.addView(view);
	        customView = view;
	        customViewCallback = callback;
	        videoContainer.setVisibility(View.VISIBLE);
	        
			
		}
      
		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView: portrait, view removed and cleared, callback notified, web
			// view and banner shown, full-screen cleared; does nothing when no view is shown.
			if (customView != null) {
				FactoryWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				customView.setVisibility(View.GONE);
				videoContainer.removeView(customView);
				customView = null;
				videoContainer.setVisibility(View.GONE);
				customViewCallback.onCustomViewHidden();
				webView.setVisibility(View.VISIBLE);
				findViewById(R.id.game_banner).setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
			}
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once on first request and reused for every later video.
			if (posterBitmap == null) {
				posterBitmap = BitmapFactory.decodeResource(
				        getResources(), R.drawable.max_global_default_failed);
			}
			return posterBitmap;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and returned again on later requests.
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(FactoryWebViewActivity.this);
				loadingView = inflater.inflate(R.layout.loading, null);
			}
			return loadingView;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		
		}
		@Override
		public void onProgressChanged(WebView view, int progress) {
			Log.d("LOL TEST","newProgress is" + progress);
			
			// At 90 or more this repeats the onPageFinished work, reading the user from
			// UserManager, and it runs on every progress event in that range, so the scripts may
			// be sent several times per load.
			if (progress >= 90) {
				loadingHelper.dismiss();
				if (TextUtils.isEmpty(userId) || !isAppPage(view.getUrl())) {
					webView.loadUrl("javascript:initUserInfo('not_login','','')");
				} else {
					webView.loadUrl("javascript:initUserInfo('" + userId + "','"
							+ NewsDetailActivity.escapeJs(UserManager.getUser().getAvatar_small()) + "','"
							+ NewsDetailActivity.escapeJs(UserManager.getUser().getNickname()) + "')");
				}
				
              if(TextUtils.isEmpty(UserManager.getUserId()) || !isAppPage(view.getUrl())){
              	webView.loadUrl("javascript:initUserIdAndToken('not_login','','')");         	
                 }else{
            	webView.loadUrl("javascript:initUserIdAndToken('" + UserManager.getUserId() + "'" + "," + "'"
            		   +(UserManager.getToken()==null?"":UserManager.getToken())+ "')");            
               }
				
				webView.getSettings().setBlockNetworkImage(false);
			}
			    
		}

		}

    

    
    @Override
	protected void onPause() {
		super.onPause();
    	// Statistics pause and resume calls are paired across onPause and onResume.
    	PageStatistics.trackPause(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
    	PageStatistics.trackResume(this);
		// Pairs with the onPause that onStop invokes by reflection.
		webView.onResume();
    }
	

	
	/**
	 * Reads the whole asset and concatenates its lines with the breaks dropped; any exception
	 * yields null.
	 */
	public String readAssetFile(String fileName)  {

        String str=null;
        try {
                InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line="";
                str="";
                while((line = bufReader.readLine()) != null)
                        str += line;
                if(bufReader!=null) { bufReader.close(); }
                if(inputReader!=null) { inputReader.close(); }
        } catch (Exception e) {
                e.printStackTrace();
                str=null;
        }
        return str;
}
	
	/** Whether the link is a page of the app's own server. */
	private static boolean isAppPage(String link) {
		String host = link == null ? null : Uri.parse(link).getHost();
		return host != null && host.equals(Uri.parse(ApiUrls.apiPrefix).getHost());
	}

	public boolean hasCustomView() {
		return customView != null;
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	/**
	 * 当横竖屏切换的时候调用
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Calls WebView.onPause by reflection; if the call fails, the exception is printed and
			// ignored.
			webView.getClass().getMethod("onPause")
					.invoke(webView, (Object[]) null);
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
		if (webView != null) {
			// Loading about:blank before destroy stops the page's content first.
			webView.loadUrl("about:blank");
			webView.destroy();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is always consumed: a full-screen view is closed first, then history is walked,
		// then the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasCustomView()) {
				hideCustomView();
			} else if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
