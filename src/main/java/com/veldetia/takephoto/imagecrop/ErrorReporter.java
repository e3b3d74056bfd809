package com.veldetia.takephoto.imagecrop;

import com.jalroVia.logging.LogUtil;

/**
 * Reports errors that the crop screen recovers from (out of memory while decoding or cropping).
 * There is no crash-report service here: they go to the log.
 */
public class ErrorReporter {

	private static final String TAG = "ErrorReporter";
	private static ErrorReporter instance;

	public static synchronized ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void report(Throwable e) {
		// Only the throwable's toString is logged; the stack trace is not kept.
		LogUtil.errorTagged(TAG, e.toString());
	}
}
