package com.jalvonex.zbzfactory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.zbzApp.AppFlashActivity;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.api.ApiServer;

/** The host's part of a run: the API stand-in, the main looper while replies arrive, the splash hand-over. */
public final class AppRun {
    private static ApiServer server;

    private AppRun() {
    }

    /** One stand-in for the whole test JVM (its port is the one appConfig.json names). */
    public static synchronized ApiServer server() {
        if (server == null) {
            server = new ApiServer();
            server.start();
        }
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                idle(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(long millis) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the next activity that the given one asked for. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        return controller.get();
    }

    /** From the launcher: the splash copies its pictures, then hands over to the main screen. */
    public static MainActivity startApp() {
        server();
        AppFlashActivity splash = Robolectric.buildActivity(AppFlashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        assertNotNull(main);
        return main;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
