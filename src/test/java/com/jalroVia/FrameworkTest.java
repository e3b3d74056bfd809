package com.jalroVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalroVia.bean.BaseUserBean;
import com.jalroVia.cache.ApiCache;
import com.jalroVia.cache.StatusStore;
import com.jalroVia.compoent.dialogs.ListCheckboxDialogFragment;
import com.jalroVia.compoent.dialogs.ListItemListener;
import com.jalroVia.config.ApiCacheConfig;
import com.jalroVia.config.ApiParams;
import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.CommonUtils;
import com.jalroVia.network.JsonUtils;
import com.jalroVia.network.volley.RequestListener;
import com.jalvonex.zbzfactory.AppRun;
import com.jalvonex.zbzfactory.FactoryApplication;
import com.jalvonex.zbzfactory.ui.activity.AboutUsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The base framework (issue 2): the API cache, the stored login, the replies' handling, the start. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test gets its own suffix for keys and
     * ids in the stores shared across runs.
     */
    private final String unique = String.valueOf(System.nanoTime());

    /**
     * Clears the stored login so it cannot reach the next test.
     */
    @After
    public void logOut() {
        UserManager.clearUser();
    }

    @Test
    public void applicationStartsWithAppConfigApplied() {
        assertTrue(context instanceof FactoryApplication);
        String publish = JSON.parseObject(AssetUtil.readAsset(context, "appConfig.json")).getString("server_name_publish");
        assertTrue(publish.startsWith("http://127.0.0.1:"));
        assertEquals(publish, ApiParams.apiPrefix);
        // The cache times of these APIs come from the applied configuration.
        assertEquals(43200, ApiCacheConfig.getCacheTime("Menu/GetNavMenu/").intValue());
        assertEquals(ApiCacheConfig.NO_CACHE, ApiCacheConfig.getCacheTime("TempUser/Account/").intValue());
        assertEquals(context.getPackageName(), AppConfig.packageName);
        assertTrue(AppConfig.baseDir.endsWith("/zbzfactory/"));
    }

    @Test
    public void apiCacheKeepsFreshEntriesAndReplacesThem() throws Exception {
        String key = "{\"api\":\"Item/GetItemActions/\",\"item_id\":\"" + unique + "\"}";
        ApiCache.putCache(key, "old", context);
        ApiCache.putCache(key, "new", context);
        // Putting an empty value does not replace the entry already stored.
        ApiCache.putCache(key, "", context);
        assertEquals("new", ApiCache.getCache(key, context));
        assertEquals("new", ApiCache.getCacheIfFresh(key, ApiCacheConfig.CACHE_1_MINUTE, context));
        // 30 days in milliseconds is past the int range
        assertEquals("new", ApiCache.getCacheIfFresh(key, ApiCacheConfig.CACHE_30_DAYS, context));
        // After a few milliseconds the entry is no longer fresh under NO_CACHE.
        Thread.sleep(5);
        assertNull(ApiCache.getCacheIfFresh(key, ApiCacheConfig.NO_CACHE, context));
        // A key never stored gives null.
        assertNull(ApiCache.getCacheIfFresh("{\"none\":\"" + unique + "\"}", ApiCacheConfig.CACHE_30_DAYS, context));
    }

    @Test
    public void userManagerStoresTheLoginAndKeepsItsToken() {
        BaseUserBean user = user("7" + unique, "token" + unique);
        user.setNickname("小明");
        UserManager.setUser(user);
        // Reloading makes the checks read the stored copy, not only the one in memory.
        UserManager.loadUser();
        assertTrue(UserManager.isLogin());
        assertEquals("小明", UserManager.getUser().getNickname());
        assertEquals("token" + unique, UserManager.getToken());

        // a profile reply carries no token: the session keeps the one it has, in memory and stored
        UserManager.setUser(user("7" + unique, null));
        UserManager.loadUser();
        assertEquals("token" + unique, UserManager.getToken());

        UserManager.clearUser();
        // After clearing, nothing is left to load.
        UserManager.loadUser();
        assertFalse(UserManager.isLogin());
        assertNull(UserManager.getUser());
    }

    @Test
    public void knownFailureCodeShowsItsMessageAndIsNotCached() {
        // The unique page makes these params, and so the cache key, differ from every earlier
        // request.
        Map<String, String> params = params("Comment/GetMyComments/");
        final List<String> bodies = new ArrayList<String>();
        JsonUtils.request(params, "test", listener(bodies), errors(bodies));
        // Either listener ends the wait; an error body starts with "error " and fails the check
        // below with itself as the message.
        AppRun.waitFor(() -> !bodies.isEmpty());
        assertTrue(bodies.get(0), bodies.get(0).contains("\"code\":\"4004\""));
        assertNotNull(ShadowToast.getLatestToast());
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(com.obveren.R.id.toast_text);
        assertEquals("暂无访问权限", text.getText().toString());
        // The failure reply is not stored under the JSON of its params.
        assertNull(ApiCache.getCache(JsonUtils.toJson(params), context));
    }

    @Test
    public void roundDoubleKeepsDoublePrecision() {
        // A float holds about seven significant digits, so 1234567.89 would come back as
        // 1234567.875; delta 0 demands the exact double.
        assertEquals(1234567.89, CommonUtils.roundDouble(1234567.891, 2), 0);
    }

    @Test
    public void statusStoreKeepsEachStatusOfAnItem() {
        String id = "item" + unique;
        // The first visit of a new id reports true.
        assertTrue(StatusStore.checkAndUpdateVisit(context, id, null));
        StatusStore.markRead(context, id);
        assertEquals(Boolean.TRUE, StatusStore.queryReadStates(context, Collections.singletonList(id)).get(id));
        StatusStore.markStarred(context, id);
        assertTrue(StatusStore.queryStarred(context).containsKey(id));
    }

    @Test
    public void listDialogListenerGoesWithItsOwnDialog() {
        final List<String> picked = new ArrayList<String>();
        ActivityController<AboutUsActivity> first = Robolectric.buildActivity(AboutUsActivity.class).setup();
        ListCheckboxDialogFragment.newBuilder(first.get(), first.get().getSupportFragmentManager())
                .setItems(new String[] { "a" }).setItemListener(new ListItemListener() {
                    public void onListItemSelected(String value, int position, int requestCode) {
                        picked.add(value);
                    }

                    public void onCancelled(int requestCode) {
                    }
                }).show();
        AppRun.idle(100);
        // The first screen is destroyed while its dialog still holds the listener.
        first.pause().stop().destroy();
        // a later dialog of another screen, with no listener of its own, must not reach the gone screen's
        AboutUsActivity second = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        DialogFragment dialog = ListCheckboxDialogFragment.newBuilder(second, second.getSupportFragmentManager())
                .setItems(new String[] { "b" }).show();
        AppRun.idle(100);
        ListView list = (ListView) dialog.getView().findViewById(com.obveren.R.id.sdl_list);
        // Clicks row 0 of the second dialog; nothing may be added to picked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("[]", picked.toString());
    }

    private Map<String, String> params(String api) {
        AppRun.server();
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiParams.KEY_API, api);
        params.put("page", unique);
        return params;
    }

    private static BaseUserBean user(String id, String token) {
        BaseUserBean user = new BaseUserBean();
        user.setId(id);
        user.setToken(token);
        return user;
    }

    private static RequestListener<String> listener(final List<String> bodies) {
        return new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                bodies.add(response);
            }
        };
    }

    private static Response.ErrorListener errors(final List<String> bodies) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The prefix puts the error into the assert message.
                bodies.add("error " + error);
            }
        };
    }
}
