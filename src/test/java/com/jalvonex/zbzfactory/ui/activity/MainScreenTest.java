package com.jalvonex.zbzfactory.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.zbzApp.AppFlashActivity;
import com.jalroVia.cache.ApiCache;
import com.jalroVia.config.AppConfig;
import com.jalroVia.widget.OverScrollListView;
import com.jalroVia.widget.TabPagerAdapter;
import com.jalvonex.zbzfactory.AppRun;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.BannerAdapter;
import com.jalvonex.zbzfactory.adapter.DiscoveryAdapter;
import com.jalvonex.zbzfactory.bean.DiscoveryListBean;
import com.jalvonex.zbzfactory.bean.NewsListBean;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.news.NewsDetailActivity;
import com.jalvonex.zbzfactory.ui.fragment.NewsAdPagerFragment;
import com.jalvonex.zbzfactory.ui.fragment.NewsPagerFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.jalvonex.zbzfactory.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher to the main screen's four tabs, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every screen a test starts, closed in closeScreens.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        // Stopped screens leave EventBus, so a later test's posts do not reach them.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void splashCopiesPicturesThenOpensTheMainScreenWithTheCatalogs() throws Exception {
        final ActivityController<AppFlashActivity> flash = start(Robolectric.buildActivity(AppFlashActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place; the line after the wait consumes it.
                return shadowOf(flash.get()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(flash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.get().isFinishing());
        // The splash has copied its pictures into AppConfig.imageDir before it hands over.
        assertTrue(new File(AppConfig.imageDir, "ic_launcher.png").exists());

        MainActivity main = start(Robolectric.buildActivity(MainActivity.class, next)).get();
        ViewPager pager = waitForCatalogs(main);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("科技", pager.getAdapter().getPageTitle(1));
        assertEquals("生活", pager.getAdapter().getPageTitle(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.LoadingView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ErrorView).getVisibility());
    }

    @Test
    public void aCatalogListsItsItemsPageByPageUnderTheBanner() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = waitForCatalogs(main);
        NewsAdPagerFragment page = (NewsAdPagerFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(0);
        final OverScrollListView list = (OverScrollListView) page.getView().findViewById(R.id.list);
        // The first page holds 20 of the catalog's items.
        waitFor(itemCount(list, 20));
        final ViewPager banner = (ViewPager) page.getView().findViewById(R.id.banner_pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getAdapter() != null;
            }
        });
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, banner.getAdapter().getCount());

        // the footer's "load more" asks for page 2: the stand-in has 22 items in this catalog
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the last row of the wrapping adapter.
        View footer = rows.getView(rows.getCount() - 1, null, list);
        footer.findViewById(com.obveren.R.id.vg_footer_container).performClick();
        // 20 from page 1 plus 2 from page 2.
        waitFor(itemCount(list, 22));

        NewsListBean.NewsItemBean first = (NewsListBean.NewsItemBean) wrapped(list).getItem(0);
        // Positions count headers, so the first item sits at the header count.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), detail.getStringExtra("ITEM_ID"));

        // a banner picture opens its ad's target: the first ad is item 1
        View picture = ((BannerAdapter) banner.getAdapter()).getView(0, null, banner);
        picture.performClick();
        Intent adTarget = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), adTarget.getComponent().getClassName());
        assertEquals("1", adTarget.getStringExtra("ITEM_ID"));
    }

    @Test
    public void aSquareCellOpensItsSubjectWithNewestAndHottest() throws Exception {
        MainActivity main = startMain();
        waitForCatalogs(main);
        main.findViewById(R.id.select1).performClick();
        final GridView grid = (GridView) waitForView(main, R.id.square_gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        // a row recycled for another square drops the old picture while the new one loads
        View row = grid.getAdapter().getView(3, null, grid);
        final ImageView image = (ImageView) row.findViewById(R.id.img);
        // Row 3 first gets its picture; it is set as the background.
        waitFor(() -> image.getBackground() != null);
        // With the memory cache empty, the next picture cannot arrive at once. The background must
        // show null until it loads.
        ImageLoader.getInstance().clearMemoryCache();
        grid.getAdapter().getView(4, row, grid);
        assertNull(image.getBackground());

        // with 3 columns, position 0 is the first group's header and 1, 2 its fillers
        grid.performItemClick(null, 3, 0);
        Intent subject = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectTabActivity.class.getName(), subject.getComponent().getClassName());
        String menuId = subject.getStringExtra("menu_id");
        // The name must match the seed's entry for that menu id.
        assertEquals(gridMenuName(menuId), subject.getStringExtra("menu_name"));

        SubjectTabActivity subjectScreen = start(Robolectric.buildActivity(SubjectTabActivity.class, subject)).get();
        ViewPager pager = (ViewPager) subjectScreen.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("最新", adapter.getPageTitle(0));
        assertEquals("最热", adapter.getPageTitle(1));
        NewsPagerFragment newest = (NewsPagerFragment) ((TabPagerAdapter) adapter).getItem(0);
        OverScrollListView list = (OverScrollListView) newest.getView().findViewById(R.id.list);
        // The newest tab lists three items for this subject.
        waitFor(itemCount(list, 3));
    }

    @Test
    public void aDiscoveryCellOpensItsTargetAndLosesItsMark() throws Exception {
        MainActivity main = startMain();
        waitForCatalogs(main);
        final View discoveryTips = main.findViewById(R.id.discovery_tips);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return discoveryTips.getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.select2).performClick();
        final ListView list = (ListView) waitForView(main, R.id.discovery_list);
        waitFor(itemCount(list, 3));
        ListAdapter cells = wrapped(list);
        DiscoveryListBean.DiscoveryItemBean item = (DiscoveryListBean.DiscoveryItemBean) cells.getItem(0);
        // checkDiscovery true means the cell still has its new mark; one tap clears it.
        assertTrue(UcmManager.getInstance().checkDiscovery(item.getId()));

        View cell = cells.getView(0, null, list);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.new_tips).getVisibility());
        cell.findViewById(R.id.container).performClick();
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("3", target.getStringExtra("ITEM_ID"));
        assertFalse(UcmManager.getInstance().checkDiscovery(item.getId()));

        View webCell = cells.getView(1, null, list);
        webCell.findViewById(R.id.container).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(FactoryWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("PARAM_WEBURL").endsWith("Page/Duty/"));

        // a blank cell's row, recycled for a titled cell, shows its picture again
        ((DiscoveryAdapter) cells).data.add(new DiscoveryListBean.DiscoveryItemBean());
        View blankRow = cells.getView(3, null, list);
        assertEquals(View.VISIBLE, cells.getView(0, blankRow, list).findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void aReloadShowsEachCatalogAndSquareOnce() throws Exception {
        MainActivity main = startMain();
        final ViewPager pager = waitForCatalogs(main);
        final PagerAdapter catalogs = pager.getAdapter();
        EventBus.getDefault().post("NewsTabFragment");
        // A reload sets a new adapter instance; the counts check it does not add catalogs twice.
        waitFor(() -> pager.getAdapter() != catalogs);
        assertEquals(3, pager.getAdapter().getCount());

        main.findViewById(R.id.select1).performClick();
        final GridView grid = (GridView) waitForView(main, R.id.square_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        final ListAdapter squares = grid.getAdapter();
        EventBus.getDefault().post("SquareTabFragment");
        waitFor(() -> grid.getAdapter() != squares);
        // The same number of squares as before the reload: none were doubled.
        assertEquals(squares.getCount(), grid.getAdapter().getCount());
    }

    @Test
    public void aConfigValueFromTheStandInReplacesTheDefault() throws Exception {
        // The reply is handed over on the main thread, which has not run yet.
        assertEquals("0", UcmManager.getInstance().getConfig("comment_switch"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(UcmManager.getInstance().getConfig("comment_switch"));
            }
        });
        // An unknown key yields "", not null.
        assertEquals("", UcmManager.getInstance().getConfig("no_such_config"));
    }

    @Test
    public void theErrorOverlayRetriesTheTab() throws Exception {
        // no reply of an earlier test may stand in for the server
        ApiCache.clearCache(RuntimeEnvironment.getApplication());
        // Stops the JVM-wide server so the tab's request fails.
        AppRun.server().stop();
        MainActivity main;
        try {
            main = startMain();
            final View errorView = main.findViewById(R.id.ErrorView);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return errorView.getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            // Restarted in finally, so later tests have it even if the wait fails.
            AppRun.server().start();
        }
        // A tap on the overlay retries, now with the server up.
        main.findViewById(R.id.ErrorView).performClick();
        ViewPager pager = waitForCatalogs(main);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.ErrorView).getVisibility());
    }

    private <T extends android.app.Activity> ActivityController<T> start(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.setup();
    }

    private MainActivity startMain() {
        return start(Robolectric.buildActivity(MainActivity.class)).get();
    }

    private static View waitForView(final MainActivity main, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(id) != null;
            }
        });
        return main.findViewById(id);
    }

    private ViewPager waitForCatalogs(MainActivity main) throws Exception {
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getVisibility() == View.VISIBLE;
            }
        });
        return pager;
    }

    private static ListAdapter wrapped(ListView list) {
        // Throws NullPointerException before an adapter is set; itemCount checks that first.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static Callable<Boolean> itemCount(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && wrapped(list).getCount() == count;
            }
        };
    }

    private static String gridMenuName(String menuId) {
        InputStream in = MainScreenTest.class.getResourceAsStream("/stub/api/seed.json");
        JSONObject seed = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        for (Object group : seed.getJSONArray("grid_groups")) {
            for (Object menu : ((JSONObject) group).getJSONArray("menus")) {
                if (((JSONObject) menu).getString("id").equals(menuId)) {
                    return ((JSONObject) menu).getString("name");
                }
            }
        }
        // fail throws. The return only satisfies the compiler.
        fail("no grid menu " + menuId);
        return null;
    }
}
