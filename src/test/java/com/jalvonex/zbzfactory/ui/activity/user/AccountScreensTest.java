package com.jalvonex.zbzfactory.ui.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalroVia.UserManager;
import com.jalroVia.config.AppConfig;
import com.jalvonex.zbzfactory.AppRun;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;
import com.jalvonex.zbzfactory.bean.NewsListBean;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.AboutUsActivity;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;
import com.jalvonex.zbzfactory.ui.activity.SettingActivity;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.api.ApiServer;

import static com.jalvonex.zbzfactory.AppRun.lastToast;
import static com.jalvonex.zbzfactory.AppRun.post;
import static com.jalvonex.zbzfactory.AppRun.registerByApi;
import static com.jalvonex.zbzfactory.AppRun.toastIs;
import static com.jalvonex.zbzfactory.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts and the me tab against the API stand-in: register, log in and out, reset the password,
 * settings, about, favourites and another user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Set once for the class and used to read back the SMS codes sent to test phones.
     */
    private static ApiServer server;
    /**
     * newPhone() increments this. "acct" + serial read after that call names the user of the
     * latest phone.
     */
    private static int serial = 0;
    /**
     * Every screen started is closed after its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() {
        server = AppRun.server();
    }

    @Before
    public void loggedOut() {
        UserSession.clearUser();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void registerFromTheMeTabThenTheTabShowsTheProfile() throws Exception {
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class)).get();
        main.findViewById(R.id.select3).performClick();
        // The tab switch is posted, so the looper has to run before the animator is checked.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewAnimator animator = (ViewAnimator) main.findViewById(R.id.animator_container);
        // Child 1 is the logged-out view of the me tab; child 0 is the profile.
        assertEquals(1, animator.getDisplayedChild());

        main.findViewById(R.id.register).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), asked.intent.getComponent().getClassName());
        final RegisterActivity register = start(Robolectric.buildActivity(RegisterActivity.class, asked.intent)).get();

        String phone = newPhone();
        String nickname = "acct" + serial;
        text(register, R.id.usernameInput, nickname);
        ((RadioGroup) register.findViewById(R.id.RadioGroup)).check(R.id.female_radio);
        text(register, R.id.phone_num, phone);
        TextView send = (TextView) register.findViewById(R.id.send_msg);
        send.performClick();
        waitFor(toastIs(register.getString(R.string.get_code_success)));
        // After a code is sent, the button counts down "(…" to a resend and ignores taps.
        assertTrue(send.getText().toString().startsWith("(" + register.getString(R.string.resend_code)));
        assertFalse(send.isClickable());
        String code = server.getLastSmsCode(phone);
        assertNotNull(code);

        text(register, R.id.vertifi_code, code);
        text(register, R.id.passwordInput, "secret1");
        register.findViewById(R.id.registerBtn).performClick();
        waitFor(finishing(register));
        // The register screen closes with result code 201 and the new user's id and token.
        assertEquals(201, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        assertTrue(UserManager.isLogin());
        assertEquals(UserManager.getUserId(), result.getStringExtra("user_id"));
        assertEquals(UserManager.getToken(), result.getStringExtra("token"));
        assertEquals("0", UserSession.getCurrentUser().getSex());

        // Passing the result to the main screen switches the tab to the profile.
        shadowOf(main).receiveResult(asked.intent, 201, result);
        assertEquals(0, animator.getDisplayedChild());
        assertEquals(nickname, ((TextView) main.findViewById(R.id.nickname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sex_wrap).getVisibility());
    }

    @Test
    public void theRegisterScreenChecksItsFields() throws Exception {
        RegisterActivity register = start(Robolectric.buildActivity(RegisterActivity.class)).get();
        // The checks run in order and each stops at the first failure, so fields are filled one at
        // a time to reach each check.
        text(register, R.id.phone_num, "12345");
        register.findViewById(R.id.send_msg).performClick();
        assertEquals(register.getString(R.string.phone_error), lastToast());

        text(register, R.id.usernameInput, "ab");
        register.findViewById(R.id.registerBtn).performClick();
        assertNotNull(((EditText) register.findViewById(R.id.usernameInput)).getError());

        text(register, R.id.usernameInput, "acctcheck");
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("性别没选哦", lastToast());

        ((RadioGroup) register.findViewById(R.id.RadioGroup)).check(R.id.male_radio);
        register.findViewById(R.id.registerBtn).performClick();
        // The phone number is still "12345", so the phone check fails next.
        assertEquals("请输入有效手机号", ((EditText) register.findViewById(R.id.phone_num)).getError().toString());

        text(register, R.id.phone_num, newPhone());
        text(register, R.id.passwordInput, "123");
        register.findViewById(R.id.registerBtn).performClick();
        assertNotNull(((EditText) register.findViewById(R.id.passwordInput)).getError());
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInFromTheMeTabThenLogOutInTheSettings() throws Exception {
        String phone = newPhone();
        JSONObject user = registerByApi(phone, "acct" + serial, "secret1");

        MainActivity main = start(Robolectric.buildActivity(MainActivity.class)).get();
        main.findViewById(R.id.select3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewAnimator animator = (ViewAnimator) main.findViewById(R.id.animator_container);
        main.findViewById(R.id.login).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The me tab asks for the login with from = 201.
        assertEquals(201, asked.intent.getIntExtra("from", 0));
        LoginActivity login = start(Robolectric.buildActivity(LoginActivity.class, asked.intent)).get();

        TextView loginBtn = (TextView) login.findViewById(R.id.loginBtn);
        // The button stays unclickable until both the account and the password are filled in.
        assertFalse(loginBtn.isClickable());
        text(login, R.id.accountInput, phone);
        assertFalse(loginBtn.isClickable());
        text(login, R.id.passwordInput, "wrong11");
        assertTrue(loginBtn.isClickable());
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network the login is refused with a toast and no request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loginBtn.performClick();
        assertEquals(login.getString(R.string.NETWORK_NOT_CONNECTED), lastToast());
        // Restores the network saved above for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        loginBtn.performClick();
        waitFor(toastIs("密码错误，请重试"));
        // A wrong password keeps the screen open.
        assertFalse(login.isFinishing());

        text(login, R.id.passwordInput, "secret1");
        loginBtn.performClick();
        waitFor(finishing(login));
        assertEquals(201, shadowOf(login).getResultCode());
        assertEquals(user.getString("id"), shadowOf(login).getResultIntent().getStringExtra("user_id"));
        assertTrue(UserManager.isLogin());
        shadowOf(main).receiveResult(asked.intent, 201, shadowOf(login).getResultIntent());
        assertEquals(0, animator.getDisplayedChild());
        assertEquals("acct" + serial, ((TextView) main.findViewById(R.id.nickname)).getText().toString());

        main.findViewById(R.id.setting).performClick();
        ShadowActivity.IntentForResult settingAsked = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity setting = start(Robolectric.buildActivity(SettingActivity.class, settingAsked.intent)).get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());
        setting.findViewById(R.id.logout).performClick();
        confirmDialog();
        assertTrue(setting.isFinishing());
        // Logging out closes the settings with result code 202.
        assertEquals(202, shadowOf(setting).getResultCode());
        assertFalse(UserManager.isLogin());
        shadowOf(main).receiveResult(settingAsked.intent, 202, shadowOf(setting).getResultIntent());
        assertEquals(1, animator.getDisplayedChild());
    }

    @Test
    public void aLoggedInMeTabLoadsTheProfileFromTheStandIn() throws Exception {
        JSONObject user = registerByApi(newPhone(), "acct" + serial, "secret1");
        UserSession.saveUser(JSON.parseObject(user.toJSONString(), FactoryBaseUserBean.class));
        // The signature is changed on the server after the local copy was saved, so seeing it on
        // screen shows the tab fetched the profile.
        post("User/SetInfo/", "token", user.getString("token"), "action", "update", "signature", "签名来自服务器");

        MainActivity main = start(Robolectric.buildActivity(MainActivity.class)).get();
        main.findViewById(R.id.select3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView signature = (TextView) main.findViewById(R.id.signature);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "签名来自服务器".equals(signature.getText().toString());
            }
        });
        assertEquals(0, ((ViewAnimator) main.findViewById(R.id.animator_container)).getDisplayedChild());
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
        String phone = newPhone();
        registerByApi(phone, "acct" + serial, "secret1");

        LoginActivity login = start(Robolectric.buildActivity(LoginActivity.class)).get();
        login.findViewById(R.id.login_find_password).performClick();
        Intent findIntent = shadowOf(login).getNextStartedActivity();
        final FindPwdActivity find = start(Robolectric.buildActivity(FindPwdActivity.class, findIntent)).get();

        text(find, R.id.phone_num, "2345");
        find.findViewById(R.id.send_msg).performClick();
        assertEquals(find.getString(R.string.phone_error), lastToast());

        text(find, R.id.phone_num, phone);
        find.findViewById(R.id.send_msg).performClick();
        waitFor(toastIs(find.getString(R.string.get_code_success)));
        String code = server.getLastSmsCode(phone);

        // Picks whichever of "000000" and "111111" is not the real code.
        text(find, R.id.vertifi_code, code.equals("000000") ? "111111" : "000000");
        find.findViewById(R.id.next).performClick();
        waitFor(toastIs(find.getString(R.string.code_error)));
        assertFalse(find.isFinishing());

        text(find, R.id.vertifi_code, code);
        find.findViewById(R.id.next).performClick();
        waitFor(finishing(find));
        // The reset screen gets the phone number and the code that was checked.
        Intent resetIntent = shadowOf(find).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), resetIntent.getComponent().getClassName());
        assertEquals(phone, resetIntent.getStringExtra("phone"));
        assertEquals(code, resetIntent.getStringExtra("code"));

        final ResetPwdActivity reset = start(Robolectric.buildActivity(ResetPwdActivity.class, resetIntent)).get();
        EditText first = (EditText) reset.findViewById(R.id.password_new);
        EditText second = (EditText) reset.findViewById(R.id.password_new_again);
        first.setText("123");
        second.setText("124");
        reset.findViewById(R.id.submitBtn).performClick();
        // Both fields show their errors from a single tap.
        assertEquals("密码长度小于6", first.getError().toString());
        assertEquals("两次输入的密码不同", second.getError().toString());

        // The layout and the check switch the same state: the first tap shows the text, the second
        // hides it again.
        reset.findViewById(R.id.show_password_layout).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, first.getInputType());
        reset.findViewById(R.id.show_password_check).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, second.getInputType());
        assertTrue(first.getTransformationMethod() instanceof PasswordTransformationMethod);

        first.setText("newpass2");
        second.setText("newpass2");
        reset.findViewById(R.id.submitBtn).performClick();
        waitFor(finishing(reset));
        assertEquals(reset.getString(R.string.reset_pwd_success), lastToast());

        LoginActivity again = start(Robolectric.buildActivity(LoginActivity.class)).get();
        text(again, R.id.accountInput, phone);
        text(again, R.id.passwordInput, "newpass2");
        again.findViewById(R.id.loginBtn).performClick();
        waitFor(finishing(again));
        assertTrue(UserManager.isLogin());
    }

    @Test
    public void theSettingsClearTheCache() throws Exception {
        // the Application has set the storage dirs; a relative dir would write into the work tree
        assertTrue(AppConfig.cacheDir, new File(AppConfig.cacheDir).isAbsolute());
        File cached = new File(AppConfig.cacheDir, "acct-cache.bin");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        // 4096 bytes, so the cache size shown is not "0".
        out.write(new byte[4096]);
        out.close();

        SettingActivity setting = start(Robolectric.buildActivity(SettingActivity.class)).get();
        // Logged out, the logout and personal settings entries are hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.personal_setting).getVisibility());
        assertFalse("0".equals(((TextView) setting.findViewById(R.id.clear_cache_tv)).getText().toString()));

        setting.findViewById(R.id.clear_cache).performClick();
        confirmDialog();
        waitFor(toastIs("清理成功"));
        assertFalse(cached.exists());
    }

    @Test
    public void aboutShowsTheDaysSinceRegistration() throws Exception {
        JSONObject user = registerByApi(newPhone(), "acct" + serial, "secret1");
        UserSession.saveUser(JSON.parseObject(user.toJSONString(), FactoryBaseUserBean.class));
        AboutUsActivity about = start(Robolectric.buildActivity(AboutUsActivity.class)).get();
        assertEquals("acct" + serial, ((TextView) about.findViewById(R.id.nickname)).getText().toString());
        // A user created today counts as 1 day.
        assertEquals("掌百知已经陪伴您1天了", ((TextView) about.findViewById(R.id.use_time)).getText().toString());

        about.findViewById(R.id.duty).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertTrue(web.getStringExtra("PARAM_WEBURL").endsWith("Page/Duty/?pkg_name=" + about.getPackageName()));

        // a creation time in another form counts as unknown
        user.put("created", "2015-06-01");
        UserSession.saveUser(JSON.parseObject(user.toJSONString(), FactoryBaseUserBean.class));
        about = start(Robolectric.buildActivity(AboutUsActivity.class)).get();
        // A creation time that cannot be read also shows 1 day.
        assertEquals("掌百知已经陪伴您1天了", ((TextView) about.findViewById(R.id.use_time)).getText().toString());
    }

    @Test
    public void aFavouriteListsAndOpensItsItem() throws Exception {
        JSONObject user = registerByApi(newPhone(), "acct" + serial, "secret1");
        UserSession.saveUser(JSON.parseObject(user.toJSONString(), FactoryBaseUserBean.class));
        post("UserAction/AddAction/", "token", user.getString("token"), "action", "fav", "object_id", "1", "object_type", "item");

        UserFavActivity fav = start(Robolectric.buildActivity(UserFavActivity.class)).get();
        final ListView list = (ListView) fav.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && wrapped(list).getCount() == 1;
            }
        });
        assertEquals("1", ((NewsListBean.NewsItemBean) wrapped(list).getItem(0)).getId());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("ITEM_ID"));

        // once the favourite is gone, pulling the list down empties it
        post("UserAction/DeleteAction/", "token", user.getString("token"), "action", "fav", "object_id", "1", "object_type", "item");
        long t = SystemClock.uptimeMillis();
        // A drag from y 0 to y 1000, with every event at time t, pulls the list down to refresh
        // it.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        waitFor(() -> wrapped(list).getCount() == 0);
    }

    @Test
    public void anotherUsersPageListsTheirComments() throws Exception {
        JSONObject user = registerByApi(newPhone(), "acct" + serial, "secret1");
        UserSession.saveUser(JSON.parseObject(user.toJSONString(), FactoryBaseUserBean.class));
        post("Comment/AddComment/", "token", user.getString("token"), "object_id", "2", "object_type", "item", "content", "我的一条评论");
        UserSession.clearUser();
        // Waits until the app's config has loaded comment_switch as "1" before the page is opened.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(UcmManager.getInstance().getConfig("comment_switch"));
            }
        });

        // The user's id goes in the ITEM_ID extra on this screen.
        Intent intent = new Intent().putExtra("ITEM_ID", user.getString("id"));
        UserHomePageActivity page = start(Robolectric.buildActivity(UserHomePageActivity.class, intent)).get();
        final TextView nickname = (TextView) page.findViewById(R.id.nickname);
        final ListView list = (ListView) page.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The nickname and the comments arrive separately; both are waited for.
                return nickname.getText().length() > 0 && list.getAdapter() != null && wrapped(list).getCount() == 1;
            }
        });
        assertEquals(user.getString("nickname"), nickname.getText().toString());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("ITEM_ID"));
    }

    private <T extends Activity> ActivityController<T> start(ActivityController<T> controller) {
        controllers.add(controller);
        // setup() creates, starts, resumes and shows the screen. Recording the controller lets
        // closeScreens destroy it.
        return controller.setup();
    }

    private static String newPhone() {
        serial++;
        return "1380013" + String.format("%04d", serial);
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Taps the positive button of the confirm dialog on screen. */
    private static void confirmDialog() throws Exception {
        // Runs pending work so the dialog is showing before it is looked up, then again after the
        // tap so the click's work completes.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(com.obveren.R.id.sdl_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAdapter wrapped(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
