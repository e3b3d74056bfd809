package com.jalvonex.zbzfactory.ui.activity.news;

import static com.jalvonex.zbzfactory.AppRun.idle;
import static com.jalvonex.zbzfactory.AppRun.next;
import static com.jalvonex.zbzfactory.AppRun.post;
import static com.jalvonex.zbzfactory.AppRun.server;
import static com.jalvonex.zbzfactory.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalroVia.cache.StatusStore;
import com.jalroVia.config.AppConfig;
import com.jalvonex.zbzfactory.AppRun;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.NewsListBean.NewsItemBean;
import com.jalvonex.zbzfactory.ui.activity.FactoryWebViewActivity;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;
import com.jalvonex.zbzfactory.ui.activity.user.LoginActivity;
import com.jalvonex.zbzfactory.ui.activity.user.UserFavActivity;
import com.jalvonex.zbzfactory.webbridge.ShareJsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reading news against the API stand-in: the detail page (counters, like, favourite, text size,
 * page cache), its bridge, sharing, web pages, search, the image viewer and swipe-back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
    /**
     * Shared by register() and the apostrophe test so every registration gets a new phone number,
     * 1370008 followed by the serial padded to four digits.
     */
    private static int serial = 0;
    /**
     * Overwritten by each openDetail with the URL the detail page loaded while it was being
     * created.
     */
    private static String pageUrl;

    @Before
    public void loggedOut() {
        // Each test starts logged out, so a screen that checks for a user takes its logged-out
        // path unless the test logs in first.
        server();
        UserSession.clearUser();
    }

    @Test
    public void aListedItemShowsItsCountersAndALikeAfterTheLoginItAskedIsCounted() throws Exception {
        MainActivity main = AppRun.startApp();
        waitFor(() -> main.findViewById(R.id.list) != null);
        final ListView list = (ListView) main.findViewById(R.id.list);
        // The rows arrive asynchronously, so the click must wait until at least one item is
        // listed.
        waitFor(() -> count(list) > 0);
        // List positions count header rows, so getHeaderViewsCount() is the first item.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final NewsDetailActivity detail = openDetail(started(main, NewsDetailActivity.class));
        String id = detail.getIntent().getStringExtra("ITEM_ID");
        // The detail page's URL carries the item id and the package name as pkg_name.
        assertTrue(pageUrl.startsWith(server().baseUrl() + "MobilePage/Item/" + id + "?pkg_name=" + AppConfig.packageName));

        // Fetched without a token, these are the counts any reader sees.
        final JSONObject counts = post("Item/GetItemActions/", "item_id", id);
        final TextView up = (TextView) detail.findViewById(R.id.textView_tool_up);
        waitFor(() -> up.getText().toString().equals(counts.getString("good")));
        assertEquals(counts.getString("comment"), text(detail, R.id.textView_tool_comment));
        // comment_switch came from the stand-in at the app's start
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_send_comment).getVisibility());

        // a like without a user asks for the login, which the page then learns
        detail.findViewById(R.id.rl_tool_up).performClick();
        // The new user is registered now, while the login screen asked for by the like is still
        // only a recorded start.
        JSONObject user = register();
        started(detail, LoginActivity.class);
        // The start was read once as a plain start just above; the request code is only on the
        // for-result record.
        IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(NewsDetailActivity.REQUEST_LOGIN, asked.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        // The login screen's own result code and intent are passed back, as the system would do.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(login).getResultCode(), logIn(login, user));
        // Gives the detail screen time to act on the login result before the second tap.
        idle(500);

        detail.findViewById(R.id.rl_tool_up).performClick();
        // A logged-in like must not ask for the login again.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The count goes up on screen at once, before the server has answered.
        int good = Integer.parseInt(counts.getString("good")) + 1;
        assertEquals(good + "", up.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.good_plus).getVisibility());
        // The like reaches the server asynchronously; this waits until the server has recorded it
        // for this user.
        waitFor(() -> AppRun.<JSONObject>post("Item/GetItemActions/", "token", user.getString("token"), "item_id", id).getBooleanValue("user_good"));
        assertEquals(good + "", AppRun.<JSONObject>post("Item/GetItemActions/", "token", user.getString("token"), "item_id", id).getString("good"));

        // the next user on this phone may like it too
        UserSession.clearUser();
        // A second user on the same device, who has not liked the item yet.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), register());
        NewsDetailActivity second = openDetail(id);
        // The count shown to the second user already includes the first user's like.
        waitFor(() -> text(second, R.id.textView_tool_up).equals(good + ""));
        assertTrue(second.findViewById(R.id.rl_tool_up).isClickable());
    }

    @Test
    public void aFavouriteFromTheOptionsListsUnderTheUsersFavouritesUntilItIsTakenBack() throws Exception {
        JSONObject user = register();
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user);
        NewsDetailActivity detail = openDetail("4");
        // the counters' reply sets what the option does: a tap before it could be undone by it
        String good = AppRun.<JSONObject>post("Item/GetItemActions/", "token", user.getString("token"), "item_id", "4").getString("good");
        waitFor(() -> text(detail, R.id.textView_tool_up).equals(good));
        // Opens the options popup and taps the favourite option.
        optionsItem(detail, R.id.fav);
        waitFor(() -> detail.getString(R.string.fav_success).equals(lastToast()));
        UserFavActivity favs = Robolectric.buildActivity(UserFavActivity.class,
                new Intent().putExtra("type", "fav").putExtra("user_id", user.getString("id"))).setup().get();
        final ListView list = (ListView) favs.findViewById(R.id.list);
        // A new user has exactly one favourite, the one just added.
        waitFor(() -> count(list) == 1);
        assertEquals("4", ((NewsItemBean) wrapped(list).getItem(0)).getId());

        // The same option, tapped again, takes the favourite back.
        optionsItem(detail, R.id.fav);
        waitFor(() -> detail.getString(R.string.cancel_fav_success).equals(lastToast()));
        assertEquals(0, AppRun.<JSONArray>post("UserAction/GetMyActionObjects/", "token", user.getString("token"), "object_type", "item", "action", "fav", "page", "1").size());
    }

    @Test
    public void aRevisitWithinNewsDetailCacheTimeLoadsThePageFromTheCache() throws Exception {
        // a first visit, or one after a last visit longer ago than news_detail_cache_time (1800 s),
        // fetches the page; StatusStore is kept for the JVM and the app reads the real clock
        String stale = System.currentTimeMillis() / 1000 - 1801 + "";
        StatusStore.setVisitTime(RuntimeEnvironment.getApplication(), "20", stale);
        // The fresh visit also records a new visit time, so a second open right away falls within
        // the limit.
        assertEquals(WebSettings.LOAD_NO_CACHE, cacheMode(openDetail("20")));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, cacheMode(openDetail("20")));
        // Ageing the visit time again makes the page fetch over the network once more.
        StatusStore.setVisitTime(RuntimeEnvironment.getApplication(), "20", stale);
        assertEquals(WebSettings.LOAD_NO_CACHE, cacheMode(openDetail("20")));
    }

    @Test
    public void theTextSizeChosenIsKeptForTheNextPage() throws Exception {
        NewsDetailActivity detail = openDetail("5");
        // A reader who has never chosen a size gets the middle size.
        assertTrue(pageUrl.contains("&size=middle"));
        optionsItem(detail, R.id.change_size);
        PopupWindow sizes = latestPopup();
        sizes.getContentView().findViewById(R.id.big).performClick();
        // The option with the id big is passed to the page's script as 'large', but it is sent in
        // the URL as big.
        assertEquals("javascript:chgFontSize('large')", loadedUrl(detail, R.id.webview));
        assertFalse(sizes.isShowing());

        NewsDetailActivity next = openDetail("6");
        // The chosen size persists to pages opened later.
        assertTrue(pageUrl.contains("&size=big"));
        optionsItem(next, R.id.change_size);
        sizes = latestPopup();
        int blue = next.getResources().getColor(R.color.tv_blue_3b9bec);
        // The current size is marked in blue in the popup.
        assertEquals(blue, ((TextView) sizes.getContentView().findViewById(R.id.big)).getCurrentTextColor());
        // Choosing middle again leaves the size this test expects of a first open.
        sizes.getContentView().findViewById(R.id.middle).performClick();
        openDetail("5");
        assertTrue(pageUrl.contains("&size=middle"));
    }

    @Test
    public void thePagesBridgeOpensTheScreensThePageAsksFor() throws Exception {
        NewsDetailActivity detail = openDetail("7");
        // The page's script reaches the app through the interface registered as "android".
        ShareJsBridge bridge = bridge(detail);
        String picture = server().baseUrl() + "pics/news_7.png";
        bridge.showRawImage(picture);
        // Each bridge call starts its screen with the value the page passed.
        assertEquals(picture, started(detail, ShowImageActivity.class).getStringExtra("url"));
        bridge.openReference("8");
        assertEquals("8", started(detail, NewsDetailActivity.class).getStringExtra("ITEM_ID"));
        bridge.openWebView("http://127.0.0.1/x");
        assertEquals("http://127.0.0.1/x", started(detail, FactoryWebViewActivity.class).getStringExtra("PARAM_WEBURL"));
        bridge.requestLogin();
        IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A login asked for by the page uses the same request code as a like made without a user.
        assertEquals(NewsDetailActivity.REQUEST_LOGIN, login.requestCode);
        bridge.copyContent("一段文字");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("一段文字", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.showTips("已复制");
        assertEquals("已复制", lastToast());

        // a search asked by the page runs at once with its keywords
        bridge.openSerach("手机");
        NewsSearchActivity search = next(detail, NewsSearchActivity.class);
        final ListView list = (ListView) search.findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && count(list) > 0);
        // The list holds exactly the first page of the server's results for the same keywords.
        assertEquals(AppRun.<JSONArray>post("ItemList/Search/", "keywords", "手机", "page", "1").size(), count(list));
    }

    @Test
    public void theShareChooserCarriesThePageLink() throws Exception {
        final NewsDetailActivity detail = openDetail("9");
        final ShareJsBridge bridge = bridge(detail);
        final String page = server().baseUrl() + "MobilePage/Item/9";
        // what the page's getShareInfo hands back, then its share link, both on the bridge's thread
        Thread js = new Thread(() -> {
            bridge.initShareInfo(page, server().baseUrl() + "pics/news_9.png", "十分钟早餐", "鸡蛋饼");
            bridge.share();
        });
        js.start();
        js.join();
        // The bridge calls ran off the main thread; this lets the main thread run the work they
        // posted.
        idle(600);
        // The chooser is not tied to any activity class, so no type is checked.
        Intent chooser = started(detail, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, the description and the page link, each on its own line;
        // the image URL is not included.
        assertEquals("十分钟早餐\n鸡蛋饼\n" + page, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theWebPageCarriesTheUsersParamsAndOpensInTheBrowser() throws Exception {
        JSONObject user = register();
        // The raw token, as the login screen handed it back.
        String token = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user).getStringExtra("token");
        String duty = server().baseUrl() + "Page/Duty/?pkg_name=x";
        FactoryWebViewActivity web = Robolectric.buildActivity(FactoryWebViewActivity.class,
                new Intent().putExtra("PARAM_WEBURL", duty).putExtra("PARAM_TITLE", "免责声明")).setup().get();
        // Lower-case hex MD5 of the token; %032x keeps leading zeros, which BigInteger would
        // otherwise drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(token.getBytes("UTF-8"))));
        // The URL already has a query, so the user params are appended with &. The token in the
        // URL is hashed, not raw.
        String url = duty + "&token=" + md5 + "&user_id=" + user.getString("id") + "&appName=" + AppConfig.packageName;
        assertEquals(url, loadedUrl(web, R.id.alb_detail));
        assertEquals("免责声明", text(web, R.id.banner_title));
        web.findViewById(R.id.more_options).performClick();
        latestPopup().getContentView().findViewById(R.id.third_web).performClick();
        // The browser gets exactly the URL the WebView loaded.
        Intent browser = started(web, null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void theBridgeAndWhoTheUserIsStayOnTheAppsOwnPages() throws Exception {
        serial++;
        // The apostrophe in the nickname checks that it is escaped inside the javascript: call.
        JSONObject user = AppRun.registerByApi("1370008" + String.format("%04d", serial), "读'者" + serial, "secret8");
        String token = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user).getStringExtra("token");
        // an article's link to another site opens without the bridge, and that page is not told who the user is
        NewsDetailActivity detail = openDetail("11");
        WebView article = (WebView) detail.findViewById(R.id.webview);
        // A link to another site in an article opens in the app's web page screen.
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "http://example.com/a");
        List<String> loads = new ArrayList<>();
        WebView page = (WebView) web(started(detail, FactoryWebViewActivity.class), loads).findViewById(R.id.alb_detail);
        assertNull(shadowOf(page).getJavascriptInterface("android"));
        // Drops the loads made while the screen was starting, so only the onPageFinished calls are
        // left.
        loads.clear();
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://example.com/a");
        // A page on another site gets only placeholder values, never the user's id or token.
        assertEquals("[javascript:initUserInfo('not_login',' ',''), javascript:initUserIdAndToken('not_login','','')]", loads.toString());

        // the app's own page has both, its nickname quoted; its links to another site open in the browser
        String duty = server().baseUrl() + "Page/Duty/";
        FactoryWebViewActivity own = web(new Intent().putExtra("PARAM_WEBURL", duty), loads);
        page = (WebView) own.findViewById(R.id.alb_detail);
        assertNotNull(shadowOf(page).getJavascriptInterface("android"));
        loads.clear();
        shadowOf(page).getWebViewClient().onPageFinished(page, duty);
        // The nickname's apostrophe reaches the script escaped as \'.
        assertTrue(loads.get(0), loads.get(0).endsWith("','读\\'者" + serial + "')"));
        // On the app's own page the token is passed as is, not hashed as it is in the URL.
        assertEquals("javascript:initUserIdAndToken('" + user.getString("id") + "','" + token + "')", loads.get(1));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/b");
        assertEquals("http://example.com/b", started(own, null).getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, duty + "more/");
        // Links within the app's own site stay in the WebView.
        assertEquals(duty + "more/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theWebPagesFollowTheirScreensAndBackLeavesTheFirstPage() throws Exception {
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("ITEM_ID", "12")).setup();
        // A full stop and restart cycle must resume the WebView as well.
        detail.pause().stop().restart().start().resume();
        assertTrue(shadowOf((WebView) detail.get().findViewById(R.id.webview)).wasOnResumeCalled());

        ActivityController<FactoryWebViewActivity> web = Robolectric.buildActivity(FactoryWebViewActivity.class,
                new Intent().putExtra("PARAM_WEBURL", server().baseUrl() + "Page/Duty/")).setup();
        web.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the first page finishes the screen.
        assertTrue(web.get().isFinishing());
        WebView page = (WebView) web.get().findViewById(R.id.alb_detail);
        web.pause().stop().destroy();
        // Destroying the screen destroys its WebView.
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void aSearchFindsAPageAtATimeAndOpensAResultMarkedRead() throws Exception {
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        search.findViewById(R.id.search).performClick();
        // An empty search box is refused with a toast.
        assertEquals(search.getString(R.string.no_search_key), lastToast());
        // one Enter, one search: three items are about 旅行
        EditText box = (EditText) search.findViewById(R.id.search_edittext);
        box.setText("旅行");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        final ListView list = (ListView) search.findViewById(R.id.list);
        // Waiting, then idling a further 500 ms, gives a doubled search time to add rows; the
        // count must still be exactly three.
        waitFor(() -> count(list) >= 3);
        idle(500);
        assertEquals(3, count(list));

        // every item's text has a full stop: 22 items, 20 a page; item 2 was read before
        StatusStore.markRead(search, "2");
        box.setText("。");
        search.findViewById(R.id.search).performClick();
        waitFor(() -> count(list) == 20);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The footer row comes last in the header adapter; tapping it loads page two.
        rows.getView(rows.getCount() - 1, null, list).findViewById(com.obveren.R.id.vg_footer_container).performClick();
        waitFor(() -> count(list) == 22);
        int read = 0;
        // This fails with an index error if item 2 is not among the 22 results.
        while (!((NewsItemBean) wrapped(list).getItem(read)).getId().equals("2")) {
            read++;
        }
        TextView title = (TextView) wrapped(list).getView(read, null, list).findViewById(R.id.title);
        assertEquals(search.getResources().getColor(R.color.t_1), title.getCurrentTextColor());

        // Header rows plus 21 is the 22nd and last item.
        list.performItemClick(null, list.getHeaderViewsCount() + 21, 0);
        String last = ((NewsItemBean) wrapped(list).getItem(21)).getId();
        assertEquals(last, started(search, NewsDetailActivity.class).getStringExtra("ITEM_ID"));
        // Opening a result marks it read.
        assertEquals(Boolean.TRUE, StatusStore.queryReadStates(search, Collections.singletonList(last)).get(last));
    }

    @Test
    public void theImageViewerSavesThePictureUnderTheDownloadFolder() throws Exception {
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class,
                new Intent().putExtra("url", server().baseUrl() + "pics/news_2.png")).setup().get();
        final View save = viewer.findViewById(R.id.save_pic);
        // The save button only appears once the picture has loaded.
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        String toast = lastToast();
        assertTrue(toast, toast.startsWith("图片已下载到:" + AppConfig.downloadDir));
        // The toast ends with the saved file's path, and the file must have content.
        assertTrue(new File(toast.substring("图片已下载到:".length())).length() > 0);
        assertEquals(View.GONE, save.getVisibility());

        // a picture that cannot be had takes its loading dialog away
        Robolectric.buildActivity(ShowImageActivity.class, new Intent().putExtra("url", server().baseUrl() + "pics/none.png")).setup();
        // The latest dialog is the loading dialog of the second viewer.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSwipeFromTheLeftEdgeClosesTheDetailScreen() throws Exception {
        NewsDetailActivity detail = openDetail("10");
        ViewGroup decor = (ViewGroup) detail.getWindow().getDecorView();
        View panel = decor.getChildAt(0);
        int width = panel.getWidth();
        float y = panel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch starts at x = 2, inside the left edge.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 6 % of the width, one every 16 ms, reach 60 % of the width; at a width
            // of 480 that is x = 290.
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 2 + i * width * 0.06f, y, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 2 + width * 0.6f, y, 0));
        Bitmap frame = Bitmap.createBitmap(width, panel.getHeight(), Bitmap.Config.ARGB_8888);
        // Each frame that is drawn advances the closing slide; at most 100 frames of 16 ms, about
        // 1.6 s.
        for (int i = 0; i < 100 && !detail.isFinishing(); i++) {
            idle(16);
            decor.draw(new Canvas(frame));
        }
        assertTrue(detail.isFinishing());
    }

    private static NewsDetailActivity openDetail(String id) {
        return openDetail(new Intent().putExtra("ITEM_ID", id));
    }

    /** Opens the detail page as the app asks for it; pageUrl = the page it loads as it starts. */
    private static NewsDetailActivity openDetail(Intent intent) {
        ActivityController<NewsDetailActivity> screen = Robolectric.buildActivity(NewsDetailActivity.class, intent).create();
        // Read between create and start, so later javascript: loads do not replace the page URL.
        pageUrl = loadedUrl(screen.get(), R.id.webview);
        return screen.start().postCreate(null).resume().visible().get();
    }

    /** The web page screen for the intent; loads gets every URL that its WebView is sent. */
    private static FactoryWebViewActivity web(Intent intent, final List<String> loads) {
        ActivityController<FactoryWebViewActivity> screen = Robolectric.buildActivity(FactoryWebViewActivity.class, intent);
        // The factory must be set before setup inflates the layout. Returning null for every other
        // tag leaves inflation to the default.
        screen.get().getLayoutInflater().setFactory((name, context, attrs) -> !"WebView".equals(name) ? null : new WebView(context, attrs) {
            @Override
            public void loadUrl(String url) {
                loads.add(url);
                super.loadUrl(url);
            }
        });
        return screen.setup().get();
    }

    private static ShareJsBridge bridge(NewsDetailActivity detail) {
        return (ShareJsBridge) shadowOf((WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("android");
    }

    private static int cacheMode(NewsDetailActivity detail) {
        return ((WebView) detail.findViewById(R.id.webview)).getSettings().getCacheMode();
    }

    private static void optionsItem(NewsDetailActivity detail, int id) {
        // re_loading opens the options popup.
        detail.findViewById(R.id.re_loading).performClick();
        latestPopup().getContentView().findViewById(id).performClick();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String loadedUrl(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        // 0 until an adapter is set. The wrapped adapter leaves header and footer rows out of the
        // count.
        return list.getAdapter() == null ? 0 : wrapped(list).getCount();
    }

    private static ListAdapter wrapped(ListView list) {
        // Only works for lists whose adapter is a HeaderViewListAdapter; any other adapter throws
        // a ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The next activity the screen started; of the given class when one is given. */
    private static Intent started(Activity from, Class<?> type) {
        // Reading a start removes it, so each start can be read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** The text on ToastUtil's one toast. */
    private static String lastToast() {
        // Runs pending main-thread work so a posted toast is shown first. Returns null when no
        // toast has been shown.
        idle(0);
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.obveren.R.id.toast_text)).getText().toString();
    }

    /** A new user made through the stand-in's own paths; its user_info with the password "secret8". */
    private static JSONObject register() throws Exception {
        serial++;
        // The nickname ends in "n"; logIn expects the password "secret8".
        return AppRun.registerByApi("1370008" + String.format("%04d", serial), "读者" + serial + "n", "secret8");
    }

    /** Logs the user in on the app's login screen; returns what the screen hands back. */
    private static Intent logIn(LoginActivity login, JSONObject user) {
        ((EditText) login.findViewById(R.id.accountInput)).setText(user.getString("phone"));
        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret8");
        login.findViewById(R.id.loginBtn).performClick();
        // Waits until the login screen closes, which it only does after a successful login.
        waitFor(() -> login.isFinishing());
        return shadowOf(login).getResultIntent();
    }
}
