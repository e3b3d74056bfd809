package com.jalvonex.zbzfactory.ui.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalvonex.zbzfactory.AppRun;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;
import com.jalvonex.zbzfactory.ui.activity.SettingActivity;
import com.jalvonex.zbzfactory.widget.stickylist.CityItem;
import com.veldetia.takephoto.SelectPicPopupWindow;
import com.veldetia.takephoto.imagecrop.PhotoCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

/**
 * Editing the profile (issue 7) against the API stand-in: a new user logs in from the me tab and
 * opens 个人信息 in the settings; birthday, signature, city and the avatar (gallery, crop, upload).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    private static int serial;
    private String userId;

    @After
    public void logOut() {
        // The next test must start logged out.
        UserSession.clearUser();
    }

    @Test
    public void theProfileShowsTheUserTheStandInHolds() throws Exception {
        UserInfoActivity profile = openProfile("birth", "1988-02-03", "city", "杭州", "signature", "早睡早起");
        assertEquals("prof" + serial, text(profile, R.id.personal_nickname_tv));
        assertEquals(userId, text(profile, R.id.personal_uid_tv));
        // registered as a woman: the register screen sends "0"
        assertEquals("女", text(profile, R.id.personal_sex_tv));
        assertEquals("1988-02-03", text(profile, R.id.personal_birthday_tv));
        assertEquals("杭州", text(profile, R.id.personal_city_tv));
        assertEquals("早睡早起", text(profile, R.id.personal_signature_tv));
    }

    @Test
    public void aBirthdayIsSavedOnTheStandInAndAFutureOneIsRefused() throws Exception {
        UserInfoActivity profile = openProfile();
        // Calendar months count from zero, so MAY is stored as "05".
        birthdayPicker(profile).updateDate(1990, Calendar.MAY, 6);
        button(com.obveren.R.id.sdl_button_positive);
        // The session is polled first, and then the server value is checked.
        AppRun.waitFor(() -> "1990-05-06".equals(UserSession.getCurrentUser().getBirth()));
        assertEquals("1990-05-06", info().getString("birth"));

        // the dialog opens at the stored date; tomorrow is refused and nothing is sent
        DatePicker picker = birthdayPicker(profile);
        // Reopening the dialog must show the saved date.
        assertEquals(1990, picker.getYear());
        assertEquals(Calendar.MAY, picker.getMonth());
        assertEquals(6, picker.getDayOfMonth());
        // Tomorrow is taken from the local calendar, the same clock the refusal is checked
        // against. At month or year end, add() rolls the month and year over.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        button(com.obveren.R.id.sdl_button_positive);
        assertEquals("生日不能在未来", toast());
        // This gives any request that would wrongly go out time to land, so the unchanged values
        // below prove nothing was sent.
        AppRun.idle(500);
        assertEquals("1990-05-06", text(profile, R.id.personal_birthday_tv));
        assertEquals("1990-05-06", info().getString("birth"));
    }

    @Test
    public void aSignatureOfAtMostTwentyCharactersIsSavedAndCancelKeepsTheOldOne() throws Exception {
        UserInfoActivity profile = openProfile("signature", "旧签名");
        EditText input = signatureInput(profile);
        assertEquals("旧签名", input.getText().toString());
        // The signature dialog limits input to two lines.
        assertEquals(2, input.getMaxLines());
        input.setText("不要这个");
        button(com.obveren.R.id.sdl_button_negative);
        // Cancel must neither send nor show the discarded text. The pause lets a wrong request
        // finish before the checks.
        AppRun.idle(500);
        assertEquals("旧签名", text(profile, R.id.personal_signature_tv));
        assertEquals("旧签名", info().getString("signature"));

        // The text runs past 20 characters. Only the first 20 must reach the session, the server
        // and the screen.
        signatureInput(profile).setText("一二三四五六七八九十一二三四五六七八九十多出来的");
        button(com.obveren.R.id.sdl_button_positive);
        final String twenty = "一二三四五六七八九十一二三四五六七八九十";
        AppRun.waitFor(() -> twenty.equals(UserSession.getCurrentUser().getSignature()));
        assertEquals(twenty, info().getString("signature"));
        assertEquals(twenty, text(profile, R.id.personal_signature_tv));
    }

    @Test
    public void aCityPickedAfterTheLetterBarJumpIsSaved() throws Exception {
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.personal_city_layout).performClick();
        IntentForResult asked = started(profile);
        LocationCityActivity cities = open(asked, LocationCityActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.locationlist);
        assertEquals(101, list.getCount());

        // a touch on S in the A-Z bar shows the letter and brings the first S city to the top
        View bar = cities.findViewById(R.id.location_fast_scroller);
        // The A-Z bar splits its height inside the padding into 26 equal rows. 18.5/26 aims at the
        // middle of row 18 (A is 0), which is S. For example, a 1000 px bar with no padding gives
        // y = 711.5.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 18.5f / 26;
        touch(bar, MotionEvent.ACTION_DOWN, 5, y);
        assertEquals("S", text(cities, R.id.location_atoz));
        touch(bar, MotionEvent.ACTION_UP, 5, y);
        AppRun.idle(100);
        int first = list.getFirstVisiblePosition();
        CityItem city = (CityItem) list.getItemAtPosition(first);
        assertEquals("S", city.getLetter());
        // The entry above must have another letter, so the top row is the first S city and not one
        // further down.
        assertFalse("S".equals(((CityItem) list.getItemAtPosition(first - 1)).getLetter()));

        // Child 0 is the view of the first visible position.
        list.performItemClick(list.getChildAt(0), first, first);
        assertTrue(cities.isFinishing());
        // Robolectric does not deliver results between activities, so the city screen's result is
        // handed to the profile here. The same holds at 172, 178, 230 and 271.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        final String name = city.getName();
        AppRun.waitFor(() -> name.equals(UserSession.getCurrentUser().getCity()));
        assertEquals(name, info().getString("city"));
        assertEquals(name, text(profile, R.id.personal_city_tv));
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedUploadedAndServedByTheStandIn() throws Exception {
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.personal_avatar_layout).performClick();
        IntentForResult popupAsked = started(profile);
        SelectPicPopupWindow popup = open(popupAsked, SelectPicPopupWindow.class);
        popup.findViewById(R.id.btn_pick_photo).performClick();
        IntentForResult gallery = started(popup);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picture = picture(new File(popup.getCacheDir(), "gallery.jpg"), 800, 600);
        shadowOf(popup).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        PhotoCropActivity crop = cropAndUse(popup);
        assertTrue(popup.isFinishing());
        String cropped = shadowOf(popup).getResultIntent().getStringExtra("CROP_IMAGE_URL");
        // The popup passes the crop's file path on unchanged.
        assertEquals(shadowOf(crop).getResultIntent().getStringExtra("CROP_IMAGE_URL"), cropped);
        shadowOf(profile).receiveResult(popupAsked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        final ImageView avatar = (ImageView) profile.findViewById(R.id.personal_avatar_iv);
        // The preview is kept to prove, at the end, that the screen replaced it.
        final Drawable preview = avatar.getDrawable();
        assertNotNull(preview);

        // The session holds the new URL only once the upload has been answered. That URL has a
        // path under the user's id.
        AppRun.waitFor(() -> UserSession.getCurrentUser().getAvatar().contains("/avatar/" + userId + "/"));
        JSONObject served = info();
        assertEquals(served.getString("avatar"), UserSession.getCurrentUser().getAvatar());
        byte[] jpeg = Files.readAllBytes(new File(cropped).toPath());
        // Both sizes must serve exactly the cropped JPEG bytes, without re-encoding.
        assertArrayEquals(jpeg, get(served.getString("avatar")));
        assertArrayEquals(jpeg, get(served.getString("avatar_small")));
        // the screen swaps the preview for the picture loaded from the stand-in's URL
        AppRun.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != preview);
    }

    /** hdpi 360x640dp = 540x960 px: the circle mask is a square of the short side less 20dp (30 px). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void theCameraPhotoIsCroppedToTheCircleMaskSquare() throws Exception {
        // The take-photo button needs mounted external storage to build its output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class).setup().get();
        popup.findViewById(R.id.btn_take_photo).performClick();
        IntentForResult camera = started(popup);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the file is written at the URI the popup asked the camera to use.
        picture(new File(output.getPath()), 480, 800);
        // Null data is passed because a camera given EXTRA_OUTPUT writes the file and returns no
        // data.
        shadowOf(popup).receiveResult(camera.intent, Activity.RESULT_OK, null);

        PhotoCropActivity crop = cropAndUse(popup);
        BufferedImage out = ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra("CROP_IMAGE_URL")));
        // At hdpi 540x960 px, the short side 540 less 20dp (30 px) gives a 510 px square. The
        // 480x800 photo, zoom and rotation do not change it.
        assertEquals(510, out.getWidth());
        assertEquals(510, out.getHeight());
        // The popup reports its own result code, not RESULT_OK.
        assertEquals(100, shadowOf(popup).getResultCode());
    }

    /** A caller may give the crop screen a least size and no greatest: the square comes out at that size. */
    @Test
    public void aCropWithOnlyALeastSizeIsSaved() throws Exception {
        File picture = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "least.jpg"), 800, 600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra(PhotoCropActivity.CROP_IMAGE_URL_KEY, picture.getPath())
                .putExtra(PhotoCropActivity.CROP_IMAGE_MIN_SIZE_KEY, 1000);
        PhotoCropActivity crop = use(Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get());
        BufferedImage out = ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra("CROP_IMAGE_URL")));
        assertEquals(1000, out.getWidth());
        assertEquals(1000, out.getHeight());
    }

    /** The crop screen the popup asked for, used; its result goes back to the popup. */
    private static PhotoCropActivity cropAndUse(SelectPicPopupWindow popup) {
        IntentForResult asked = started(popup);
        PhotoCropActivity crop = use(open(asked, PhotoCropActivity.class));
        shadowOf(popup).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    /** Once the picture is on the crop screen: zoom in, rotate, "使用". */
    private static PhotoCropActivity use(final PhotoCropActivity crop) {
        // The image view is the first child of rootLayout. Its picture loads asynchronously, so
        // the buttons are pressed only after it appears.
        final ImageView clip = (ImageView) ((ViewGroup) crop.findViewById(R.id.rootLayout)).getChildAt(0);
        AppRun.waitFor(() -> clip.getDrawable() != null);
        crop.findViewById(R.id.zoominButton).performClick();
        crop.findViewById(R.id.rotateBtnRight).performClick();
        crop.findViewById(R.id.operate).performClick();
        AppRun.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return crop;
    }

    /**
     * A new woman on the stand-in (with these profile fields set there), logged in from the me tab,
     * opens 个人信息 from the settings.
     */
    private UserInfoActivity openProfile(String... fields) throws Exception {
        // serial is static, so every test in one run registers a new account. For example, 12
        // gives "13700070012". Past 9999 the suffix grows to five digits.
        String phone = "1370007" + String.format("%04d", ++serial);
        JSONObject user = AppRun.registerByApi(phone, "prof" + serial, "secret7");
        userId = user.getString("id");
        if (fields.length > 0) {
            // The four leading entries are the token and action pairs, and the fields follow as
            // key/value pairs. So ("city", "杭州") becomes {"token", t, "action", "update", "city",
            // "杭州"}. The fields must come in pairs.
            String[] update = new String[fields.length + 4];
            System.arraycopy(new String[]{"token", user.getString("token"), "action", "update"}, 0, update, 0, 4);
            System.arraycopy(fields, 0, update, 4, fields.length);
            AppRun.post("User/SetInfo/", update);
        }

        MainActivity main = AppRun.startApp();
        main.findViewById(R.id.select3).performClick();
        // This lets the tab switch run before the login button is pressed.
        AppRun.idle(100);
        main.findViewById(R.id.login).performClick();
        IntentForResult asked = started(main);
        LoginActivity login = open(asked, LoginActivity.class);
        ((EditText) login.findViewById(R.id.accountInput)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret7");
        login.findViewById(R.id.loginBtn).performClick();
        // Login finishes only after the server answers.
        AppRun.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = open(started(main), SettingActivity.class);
        setting.findViewById(R.id.personal_info_setting).performClick();
        return open(started(setting), UserInfoActivity.class);
    }

    /** The activity started last (Robolectric's one queue of starts gives it first); forgets the older ones. */
    private static IntentForResult started(Activity from) {
        // Each call pops one start. Draining the rest and clearing the plain starts means a later
        // call sees only starts made after this one.
        IntentForResult last = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(last);
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // older starts, handled already
        }
        shadowOf(from).clearNextStartedActivities();
        return last;
    }

    private static <T extends Activity> T open(IntentForResult asked, Class<T> type) {
        // The start must target the expected screen before it is built from that intent.
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, asked.intent).setup().get();
    }

    private static DatePicker birthdayPicker(UserInfoActivity profile) {
        profile.findViewById(R.id.personal_birthday_layout).performClick();
        AppRun.idle(100);
        // The date and signature dialogs are found through the dialog shown last.
        return (DatePicker) ShadowDialog.getLatestDialog().findViewById(com.obveren.R.id.sdl_datepicker);
    }

    private static EditText signatureInput(UserInfoActivity profile) {
        profile.findViewById(R.id.personal_signature_layout).performClick();
        AppRun.idle(100);
        return (EditText) ShadowDialog.getLatestDialog().findViewById(com.obveren.R.id.edit);
    }

    private static void button(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        AppRun.idle(100);
        // Each button must close its dialog.
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** ToastUtil reuses one Toast and changes the text on its own view. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(com.obveren.R.id.toast_text)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // This lets the bar handle the event and redraw the letter before it is checked.
        AppRun.idle(50);
    }

    /** A JPEG made here, standing for the photo the camera or the gallery gives. */
    private static File picture(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(30, 120, 200));
        g.fillRect(0, 0, width, height);
        g.dispose();
        // Parent folders may be missing, as under the camera's external path.
        file.getParentFile().mkdirs();
        // ImageIO.write returns false when no writer takes the format, and then no file exists.
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }

    /** The user's profile as the stand-in gives it to anyone. */
    private JSONObject info() throws Exception {
        return AppRun.<JSONObject>post("User/GetInfo/", "user_id", userId).getJSONObject("user_info");
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        return read(connection.getInputStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
