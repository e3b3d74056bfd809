/*
 * Shows one web page whose url and title come from the PARAM_WEBURL and PARAM_TITLE intent extras.
 * A loading dialog stays up from page start to page finish, and network images are blocked until
 * the page finishes. A load error clears the view and loads the bundled error.html through a
 * handler message. Links load in place, except phone links, which open the dialer. Downloads go to
 * an outside app via ACTION_VIEW, and the banner back view finishes the activity.
 */
package com.jalroVia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.ToastUtil;
import com.obveren.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private LoadingDialog loadingDialog;
    private String title;
    private String url;
    /**
     * Created in a field initializer, so it binds to the looper of the thread building the
     * activity. Message 1 is posted by onReceivedError and replaces the page with the error.html
     * asset as inline HTML.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    String s = AssetUtil.readAsset(WebViewActivity.this, "error.html");
                    webView.loadData(s, "text/html", "utf-8");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the intent must carry extras, since getExtras() is dereferenced directly.
        url = getIntent().getExtras().getString("PARAM_WEBURL");
        title = getIntent().getExtras().getString("PARAM_TITLE");
        setContentView(R.layout.activity_webview);
        // This activity is the back listener; onClick filters on the banner_back id.
        setBanner(title, this);
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);

        loadingDialog = new LoadingDialog(WebViewActivity.this);
        configureWebView();
    }

    private void configureWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Images stay blocked until onPageFinished turns this off, so page text can appear first.
        webView.getSettings().setBlockNetworkImage(true);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setSupportZoom(false);
        //设置两个页适应屏幕尺寸
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebPageClient());
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setDownloadListener(new ExternalDownloadListener());


    }

    // loading webpage ...
    class WebPageClient extends WebViewClient {
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            view.stopLoading();
            // The failed page is stopped and cleared before the error page is queued.
            view.clearView();
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }

        /**
         * Every link but a phone number loads in this same WebView; a phone number opens in the
         * dialer. Returning true marks the load as handled here.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("tel:") < 0) {
                view.loadUrl(url);
            } else {
                try {
                    // ACTION_DIAL only fills in the number, so no call permission is needed. If no
                    // app handles it, the exception is printed and the WebView stays as it is.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * Called when the page is loaded
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for each finished page. It releases the image block and closes the dialog
            // opened in onPageStarted.
            webView.getSettings().setBlockNetworkImage(false);
            loadingDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load, so the page is not shown.
            handler.cancel();//拒绝无效证书
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown for each page start, including in-place link loads.
            loadingDialog.show();
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.banner_back) {
            ActivityUtil.finishActivity(this);
        }
    }

    /**
     * Each download is handed to whichever app handles ACTION_VIEW for that url.
     */
    private class ExternalDownloadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            try {
                // 启动一个ACTION_VIEW 的Intent
                Intent in = new Intent(Intent.ACTION_VIEW);
                // 根据指定的url打开本地浏览器进行下载
                in.setData(Uri.parse(url));
                startActivity(in);
            } catch (Exception e) {
                // Runs when no app can open the url; the toast tells the user no browser is
                // available.
                ToastUtil.showShort(WebViewActivity.this, "无可用浏览器，请下载后重试");
                e.printStackTrace();
            }
        }
    }
}
