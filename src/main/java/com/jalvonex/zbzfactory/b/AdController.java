package com.jalvonex.zbzfactory.b;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's wrapper over its ad network. That network is not part of this build, so
 * this class shows no ad: the banner and the interstitial are never shown and destroy has nothing
 * to release.
 */
public class AdController {
    /**
     * Class names of the screens that never get the banner FactoryBaseActivity asks for.
     */
    public static List<String> activityClassNames = new ArrayList<String>();

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static AdController instance = new AdController();

    public static AdController getInstance() {
        return instance;
    }

    private AdController() {
    }

    /**
     * Shows no banner; the container (null for the window's own banner) stays as it is.
     */
    public void showBanner(Activity activity, ViewGroup container) {
    }

    /**
     * Shows no interstitial.
     */
    public void showInterstitial(Activity activity) {
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    public void destroy(Context context) {
    }
}
