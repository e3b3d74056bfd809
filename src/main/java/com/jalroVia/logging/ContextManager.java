package com.jalroVia.logging;

import android.content.Context;

/**
 * Holds the application context for code that has none.
 */
public class ContextManager {
    private static final ContextManager instance = new ContextManager();
    private Context context;

    public static ContextManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context rather than the caller's, so the singleton never holds an
        // activity alive.
        this.context = context.getApplicationContext();
    }
}
