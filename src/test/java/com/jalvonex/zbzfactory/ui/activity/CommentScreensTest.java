package com.jalvonex.zbzfactory.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.zbzfactory.AppRun;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.CommentAdapter;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.CommentListBean;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ui.activity.news.CommentListActivity;
import com.jalvonex.zbzfactory.ui.activity.user.UserCommentActivity;
import com.jalvonex.zbzfactory.ui.activity.user.UserHomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.jalvonex.zbzfactory.AppRun.post;
import static com.jalvonex.zbzfactory.AppRun.toastIs;
import static com.jalvonex.zbzfactory.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments against the API stand-in: writing one with an emoji (the notice, the ten-second rule),
 * likes, replies and "my comments", the list's from_id paging and its empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest {
    /**
     * Static, so it keeps counting across the class's tests. The server keeps its users for the
     * whole JVM, so each phone and nickname must be new.
     */
    private static int serial = 0;
    /**
     * Every screen a test starts is closed after it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void loggedOut() {
        // The session and the ten-second stamp are statics and outlive a test. Each test starts
        // logged out with no recent comment.
        UserSession.clearUser();
        CommentBaseActivity.lastCommentTime = 0;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            // This follows the lifecycle order; a screen that is not stopped stays registered for
            // later tests' events.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aCommentWrittenWithAnEmojiShowsWithItsImageSpanAfterTheNoticeOnce() throws Exception {
        login(registerByApi());
        final CommentListActivity screen = openComments("6");
        final ListView list = (ListView) screen.findViewById(R.id.comment_list);
        // The toolbar and the list's adapter appear separately; the test needs both.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.commment_toolbar) != null && wrapped(list) != null;
            }
        });

        screen.findViewById(R.id.commment_toolbar).findViewById(R.id.btn_face).performClick();
        idle();
        Dialog dialog = screen.commentDialog;
        assertTrue(dialog.isShowing());
        // the emoji panel: one tab per folder, a face puts its image span into the text
        dialog.findViewById(R.id.btn_face).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_facechoose).getVisibility());
        // One menu entry and one pager page per emoji folder: two folders.
        assertEquals(2, ((android.view.ViewGroup) dialog.findViewById(R.id.linearLayoutMenu)).getChildCount());
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.vp_contains);
        assertEquals(2, pager.getAdapter().getCount());
        GridView faces = firstGrid(pager);
        EditText input = screen.commentEditText;
        // the delete key (the page's last cell) takes the whole face before the cursor, also mid-text
        input.setText("好[微笑]文[微笑]");
        input.setSelection(5);
        // Cell 20 is the delete key. It removes the first "[微笑]" as one unit, leaving "好文[微笑]".
        faces.performItemClick(null, 20, 0);
        assertEquals("好文[微笑]", input.getText().toString());
        input.setText("好文章");
        input.setSelection(3);
        faces.performItemClick(null, 0, 0);
        assertEquals("好文章[微笑]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        // the first send only shows the notice
        dialog.findViewById(R.id.send_comment).performClick();
        idle();
        // The latest dialog is the notice, not the comment dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, notice);
        assertTrue(((TextView) notice.findViewById(com.obveren.R.id.sdl_message)).getText().toString().contains("评论"));
        assertEquals(0, commentsOf("6").size());
        // Confirming only closes the notice. The next send posts.
        notice.findViewById(com.obveren.R.id.sdl_button_positive).performClick();
        idle();

        dialog.findViewById(R.id.send_comment).performClick();
        waitFor(toastIs("评论成功"));
        assertFalse(dialog.isShowing());
        assertEquals("好文章[微笑]", commentsOf("6").getJSONObject(0).getString("content"));
        CommentAdapter adapter = (CommentAdapter) wrapped(list);
        assertEquals("好文章[微笑]", adapter.getCommentList().get(0).getContent());
        View row = adapter.getView(0, null, list);
        Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.textView_content)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // the notice is not shown again; a second post within ten seconds is refused
        screen.findViewById(R.id.commment_toolbar).findViewById(R.id.btn_face).performClick();
        idle();
        input.setText("再说一句");
        dialog.findViewById(R.id.send_comment).performClick();
        // The comment dialog is still the latest dialog, so no notice came with the refusal.
        waitFor(toastIs("请稍后再评论"));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, commentsOf("6").size());

        // ten seconds later (another user, as the stand-in keeps its own ten-second rule per user)
        login(registerByApi());
        // Backdating the stamp by 10000 ms makes the client's ten-second rule count as elapsed
        // without waiting.
        CommentBaseActivity.lastCommentTime = System.currentTimeMillis() - 10000;
        dialog.findViewById(R.id.send_comment).performClick();
        waitFor(toastIs("评论成功"));
        // No message view means the latest dialog is not the notice: it shows once.
        assertNull(ShadowDialog.getLatestDialog().findViewById(com.obveren.R.id.sdl_message));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, commentsOf("6").size());
        assertEquals("再说一句", ((CommentAdapter) wrapped(list)).getCommentList().get(0).getContent());

        // Back while the keyboard is up closes the dialog
        screen.findViewById(R.id.commment_toolbar).findViewById(R.id.btn_face).performClick();
        idle();
        assertTrue(dialog.isShowing());
        // Back is fed through onKeyPreIme, the path the keyboard takes before the dialog sees the
        // key.
        input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLikeCountsOnceAndASecondIsRefused() throws Exception {
        // The comment belongs to another user, so the liker is not its author.
        JSONObject author = registerByApi();
        post("Comment/AddComment/", "token", author.getString("token"), "object_id", "7", "object_type", "item", "content", "值得一顶");
        login(registerByApi());

        CommentListActivity screen = openComments("7");
        final ListView list = (ListView) screen.findViewById(R.id.comment_list);
        waitFor(listHas(list, 1));
        CommentAdapter adapter = (CommentAdapter) wrapped(list);
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.up_layout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1".equals(commentsOf("7").getJSONObject(0).getString("good"));
            }
        });
        assertEquals("1", adapter.getCommentList().get(0).getGood());
        row.findViewById(R.id.up_layout).performClick();
        // The same screen refuses a second like with its own text.
        waitFor(toastIs("你已经支持过该评论了！"));

        // a new screen: the stand-in refuses the second like and the count stays
        CommentListActivity again = openComments("7");
        final ListView list2 = (ListView) again.findViewById(R.id.comment_list);
        waitFor(listHas(list2, 1));
        ((CommentAdapter) wrapped(list2)).getView(0, null, list2).findViewById(R.id.up_layout).performClick();
        waitFor(toastIs("您已经支持过该评论咯"));
        assertEquals("1", commentsOf("7").getJSONObject(0).getString("good"));
    }

    @Test
    public void aReplyListsUnderTheOtherUsersCommentsToMe() throws Exception {
        final JSONObject author = registerByApi();
        post("Comment/AddComment/", "token", author.getString("token"), "object_id", "8", "object_type", "item", "content", "第一条[微笑]");
        JSONObject replier = registerByApi();
        login(replier);
        // With the notice already confirmed, the first send posts straight away.
        confirmedNotice();

        final CommentListActivity screen = openComments("8");
        final ListView list = (ListView) screen.findViewById(R.id.comment_list);
        waitFor(listHas(list, 1));
        // getChildAt counts visible children. Subtracting the first visible position from the
        // header count finds the first comment's row.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertNotNull(row);
        // Item positions count headers, so the first comment sits at the header count.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        assertTrue(screen.toolPopup.isShowing());
        screen.commentToolLayout.performClick();
        idle();
        assertTrue(screen.commentDialog.isShowing());
        assertEquals("回复:" + author.getString("nickname"), screen.commentEditText.getHint().toString());
        screen.commentEditText.setText("说得对");
        screen.commentDialog.findViewById(R.id.send_comment).performClick();
        waitFor(toastIs("回复成功"));
        CommentListBean.CommentItemBean shown = ((CommentAdapter) wrapped(list)).getCommentList().get(0);
        assertEquals("说得对", shown.getContent());
        // The reply carries the comment it answers.
        assertEquals("第一条[微笑]", shown.getTo_comment().getContent());

        // the author's "my comments", first tab: comments to me
        login(author);
        final UserCommentActivity mine = start(Robolectric.buildActivity(UserCommentActivity.class, new Intent())).get();
        final ListView replies = fragmentList(mine, 0);
        waitFor(listHas(replies, 1));
        ListAdapter adapter = wrapped(replies);
        View replyRow = adapter.getView(0, null, replies);
        assertEquals("说得对", ((TextView) replyRow.findViewById(R.id.textView_content)).getText().toString());
        assertEquals(replier.getString("nickname"), ((TextView) replyRow.findViewById(R.id.textView_name)).getText().toString());
        // The quoted comment keeps its emoji as an image span.
        assertEquals(1, imageSpans(replyRow, R.id.textView_replay_content));
        // a tap on it opens the comment dialog aimed at that comment
        replyRow.findViewById(R.id.textView_content).performClick();
        idle();
        assertTrue(mine.commentDialog.isShowing());
        assertEquals("回复:" + replier.getString("nickname"), mine.commentEditText.getHint().toString());
        assertEquals(commentsOf("8").getJSONObject(0).getString("id"), mine.toCommentId);

        // second tab: my comments
        final ListView own = fragmentList(mine, 1);
        waitFor(listHas(own, 1));
        View ownRow = wrapped(own).getView(0, null, own);
        assertEquals("第一条[微笑]", ((TextView) ownRow.findViewById(R.id.textView_content)).getText().toString());

        // the replier's page quotes the comment with its emoji too
        waitFor(() -> "1".equals(UcmManager.getInstance().getConfig("comment_switch")));
        Intent page = new Intent().putExtra("ITEM_ID", replier.getString("id"));
        ListView theirs = (ListView) start(Robolectric.buildActivity(UserHomePageActivity.class, page)).get().findViewById(R.id.list);
        waitFor(listHas(theirs, 1));
        assertEquals(1, imageSpans(wrapped(theirs).getView(0, null, theirs), R.id.textView_replay_content));
    }

    @Test
    public void anObjectWithNoCommentsShowsTheEmptyView() {
        ListView list = (ListView) openComments("10").findViewById(R.id.comment_list);
        waitFor(toastIs("已经到底了"));
        ViewGroup states = (ViewGroup) list.getEmptyView();
        // In the empty view the first state is hidden and the second shown.
        assertEquals(View.GONE, states.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, states.getChildAt(1).getVisibility());
    }

    @Test
    public void theListPagesByFromId() throws Exception {
        for (int i = 1; i <= 21; i++) {
            JSONObject user = registerByApi();
            post("Comment/AddComment/", "token", user.getString("token"), "object_id", "9", "object_type", "item", "content", "第" + i + "条");
        }
        CommentListActivity screen = openComments("9");
        final ListView list = (ListView) screen.findViewById(R.id.comment_list);
        waitFor(listHas(list, 20));
        CommentAdapter adapter = (CommentAdapter) wrapped(list);
        // Newest first, 20 per page: items 21 down to 2 are on the first page.
        assertEquals("第21条", adapter.getCommentList().get(0).getContent());
        assertEquals("第2条", adapter.getCommentList().get(19).getContent());
        screen.findViewById(R.id.vg_footer_container).performClick();
        // The second page holds only item 1, and the footer then says there is no more.
        waitFor(listHas(list, 21));
        assertEquals("第1条", adapter.getCommentList().get(20).getContent());
        assertEquals("没有更多了", ((TextView) screen.findViewById(R.id.tv_load_more)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static Context activityContext() {
        // The application context; SharedPreferences by name are shared across the app.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private CommentListActivity openComments(String itemId) {
        Intent intent = new Intent().putExtra("ITEM_ID", itemId).putExtra("ITEM_TYPE", "item");
        return start(Robolectric.buildActivity(CommentListActivity.class, intent)).get();
    }

    private <T extends Activity> ActivityController<T> start(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.setup();
    }

    private static void login(JSONObject user) {
        UserSession.saveUser(JSON.parseObject(user.toJSONString(), FactoryBaseUserBean.class));
    }

    private static void confirmedNotice() {
        // The notice reads this flag. commit writes before the screen looks.
        activityContext().getSharedPreferences("COMMENT_TAG", Context.MODE_PRIVATE).edit()
                .putBoolean("COMMENT_NOTICE", true).commit();
    }

    private static GridView firstGrid(ViewPager pager) {
        // The pager may build its pages once the looper runs. If it has none, page 0 is
        // instantiated by hand.
        idle();
        if (pager.getChildCount() == 0) {
            pager.getAdapter().instantiateItem(pager, 0);
        }
        return (GridView) pager.getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static ListView fragmentList(UserCommentActivity activity, int index) throws Exception {
        // Reads the private field fragments, index 0 or 1 for the two tabs.
        Field field = UserCommentActivity.class.getDeclaredField("fragments");
        field.setAccessible(true);
        Fragment fragment = ((List<Fragment>) field.get(activity)).get(index);
        idle();
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    private static int imageSpans(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        // Plain text has no spans and counts 0.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
    }

    private static ListAdapter wrapped(ListView list) {
        // With a header or footer the ListView wraps its adapter. This returns null before any
        // adapter is set.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static Callable<Boolean> listHas(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return wrapped(list) != null && wrapped(list).getCount() == count;
            }
        };
    }

    private static JSONArray commentsOf(String itemId) throws Exception {
        // from_id "0" asks for the first page, newest first.
        return post("Comment/GetObjectComments/", "object_id", itemId, "object_type", "item", "from_id", "0");
    }

    /** A user made through the stand-in's own paths; returns its user_info (with token). */
    private static JSONObject registerByApi() throws Exception {
        serial++;
        // serial 7 gives phone "13900130007". Past 9999 the number grows a digit.
        return AppRun.registerByApi("1390013" + String.format("%04d", serial), "cmt" + serial, "secret1");
    }

    private static void idle() {
        // Unlike AppRun.idle, this runs only what is already due and never moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
