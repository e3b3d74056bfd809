package com.jalvonex.zbzfactory.webbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.jalroVia.logging.ToastUtil;

/**
 * Hands a download started in a WebView to the system browser.
 */
public class BrowserDownloadListener implements DownloadListener {
	private Context context;

	public BrowserDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// If the view intent cannot be started, for example when no app handles the URL, a toast
		// is shown instead of the exception escaping the WebView callback.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.showShort(context, "无可用浏览器，请下载后重试");
			e.printStackTrace();
		}
	}
}
