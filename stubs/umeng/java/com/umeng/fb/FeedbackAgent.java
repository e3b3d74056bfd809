package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's feedback agent: there is no feedback service here, so opening it only logs
 * that it is not available.
 */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Log.i("FeedbackAgent", "feedback service not available here (" + context.getPackageName() + ")");
    }
}
