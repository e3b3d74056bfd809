package com.jalvonex.zbzfactory.b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvonex.zbzfactory.R;

import java.io.File;

/**
 * 分享：通过系统的分享面板分享标题、内容和链接。
 */
public class ShareHelper {

	/**
	 * Opens the platform's share chooser. The text holds the title, the content and the link, one
	 * per line; the picture file goes along when it exists.
	 */
	public static void showSharePopup(Activity activity, String title, String content, String url, File image) {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { title, content, url }) {
			if (!TextUtils.isEmpty(part)) {
				// Empty parts are skipped without leaving blank lines: title "A", content "" and
				// url "u" give "A\nu".
				text.append(text.length() > 0 ? "\n" : "").append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (image != null && image.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
	}
}
