package com.jalvonex.zbzfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.zbzApp.AppFlashActivity;
import com.jalroVia.logging.ToastUtil;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.api.ApiServer;

/** The host's part of a run: the API stand-in, the main looper while replies arrive, the splash hand-over. */
public final class AppRun {
    /**
     * One server for every test in the JVM. Nothing here stops it, so data it holds (users,
     * comments, SMS codes) carries over from test to test.
     */
    private static ApiServer server;

    private AppRun() {
    }

    /** One stand-in for the whole test JVM (its port is the one appConfig.json names). */
    public static synchronized ApiServer server() {
        // Started lazily on the first call. The method is synchronized so two first callers cannot
        // start two servers.
        if (server == null) {
            server = new ApiServer();
            server.start();
        }
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time. The looper's own clock moves 50 ms per round on top of
        // the real sleep in idle.
        long end = System.currentTimeMillis() + 20000;
        try {
            // A condition that throws fails the test through the AssertionError below. fail()
            // throws an Error, so that catch does not wrap it again.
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

    /**
     * The real sleep lets the server's and Volley's threads make progress. The looper then runs
     * everything due within the next millis of its clock.
     */
    public static void idle(long millis) {
        try {
            // The sleep is always 20 ms of real time, whatever millis asks for.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds once ToastUtil's one toast says the text. */
    public static Callable<Boolean> toastIs(final String text) {
        return () -> text.equals(lastToast());
    }

    /** The text ToastUtil last put on its one toast. */
    public static String lastToast() throws Exception {
        // Read by reflection, so this ties to the private static name messageView. It stays null
        // until the first toast, and lastToast then returns null.
        Field field = ToastUtil.class.getDeclaredField("messageView");
        field.setAccessible(true);
        TextView view = (TextView) field.get(null);
        return view == null ? null : view.getText().toString();
    }

    /** A form posted to the stand-in; fails unless it answers 200; its data (a JSONObject or a JSONArray). */
    @SuppressWarnings("unchecked")
    public static <T> T post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // The fields are name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
        // Only values are encoded. For example, ("action","send","type","reg") gives
        // "action=send&type=reg".
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // A non-2xx HTTP status throws IOException here, before the code check below.
        InputStream in = connection.getInputStream();
        // The "\\A" delimiter reads the whole reply as one token. An empty body throws
        // NoSuchElementException.
        JSONObject reply = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        // The whole reply is the failure message, so an error code shows with its text.
        assertEquals(reply.toJSONString(), "200", reply.getString("code"));
        return (T) reply.get("data");
    }

    /** A new woman made through the stand-in's own paths (SMS code, account); her user_info, with its token. */
    public static JSONObject registerByApi(String phone, String nickname, String password) throws Exception {
        // The code must be sent first: registration reads back the last SMS code the server kept
        // for this phone.
        post("TempUser/SMSCode/", "action", "send", "type", "reg", "phone", phone);
        JSONObject data = post("TempUser/Account/", "action", "reg", "phone", phone, "password", password,
                "nickname", nickname, "sex", "0", "reg_code", server().getLastSmsCode(phone));
        return data.getJSONObject("user_info");
    }

    /** Starts the next activity that the given one asked for. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept from the call that found it.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        return controller.get();
    }

    /** From the launcher: the splash copies its pictures, then hands over to the main screen. */
    public static MainActivity startApp() {
        // The server comes up before the splash asks it for anything.
        server();
        AppFlashActivity splash = Robolectric.buildActivity(AppFlashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        assertNotNull(main);
        return main;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window never laid out has width 0, and createBitmap throws on a zero size. It is
        // measured and laid out at 480x800 instead.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // The path is relative to the working directory; mkdirs makes the folder on the first run.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
