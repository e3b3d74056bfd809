package com.evvenix.support.lib.slidr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.support.component.R;
import com.evvenix.support.lib.slidr.swipe.SlidrLayout;

/**
 * Attaches swipe-back to an activity: a swipe from the left edge slides its screen away and
 * closes it.
 */
public class SlidrHelper {

    /**
     * Wraps the window's content in a {@link SlidrLayout}. It may be called before or after
     * setContentView, since the content is added to the same container either way.
     */
    public static void attach(final Activity activity) {
        // The content root is taken from index 0 of the decor view and put back there later inside
        // the panel, so the window keeps a single content child.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View oldScreen = decorView.getChildAt(0);
        // A view can have only one parent, so the screen must leave the decor view before the
        // panel can add it.
        decorView.removeViewAt(0);

        SlidrLayout panel = new SlidrLayout(activity, oldScreen);
        panel.setId(R.id.slidable_panel);
        oldScreen.setId(R.id.slidable_content);
        panel.addView(oldScreen);
        decorView.addView(panel, 0);

        panel.setListener(new SlidrLayout.SlidrListener() {
            @Override
            public void onSlideStateChanged(int state) {
            }

            @Override
            public void onSlideProgress(float percent) {
            }

            @Override
            public void onSlideOpened() {
                // The screen has been slid fully away.
                activity.finish();
                // The screen has already slid off, so no exit animation is played after finish.
                activity.overridePendingTransition(0, 0);
            }

            @Override
            public void onSlideClosed() {
            }
        });
    }
}
