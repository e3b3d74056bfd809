package com.jalvonex.zbzfactory;

import com.jalvonex.zbzfactory.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the API stand-in, the app from its launcher, a screenshot of where it lands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * NATIVE graphics mode makes the screenshot draw real pixels.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = AppRun.startApp();
        // 3000 ms of looper time, then 30 rounds that each add a real 20 ms sleep for background
        // replies.
        AppRun.idle(3000);
        for (int i = 0; i < 30; i++) {
            AppRun.idle(100);
        }
        System.out.println("screenshot: " + AppRun.screenshot(main, "main").getAbsolutePath());
    }
}
