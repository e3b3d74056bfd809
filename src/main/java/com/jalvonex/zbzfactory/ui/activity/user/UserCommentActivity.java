/*
 * Shows two tabs holding the same fragment type, told apart by their "from" argument: replies to
 * the user first, the user's own comments second. While started, the activity is registered on the
 * default EventBus. A posted comment item sets the inherited reply-target fields and opens the
 * inherited comment dialog, addressed to that item's author, with the keyboard up.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.widget.TabPagerAdapter;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;
import com.jalvonex.zbzfactory.ui.activity.CommentBaseActivity;
import com.jalvonex.zbzfactory.ui.fragment.UserReplyFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class UserCommentActivity extends CommentBaseActivity implements View.OnClickListener {
    ViewPager viewPager;
    TabPageIndicator tabIndicator;
    /**
     * The order here must match tabItems: index 0 is the reply tab and index 1 the comment tab.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Values stored under the "from" key to tell the two fragment instances apart.
     */
    public static final String FROM_REPLY = "reply";
    public static final String FROM_COMMENT = "comment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_comment_activity);
        initCommentViews();
    }

    void initCommentViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        setBanner("我的评论", this);

        UserReplyFragment replyFragment = new UserReplyFragment();
        Bundle replyBundle = new Bundle();
        replyBundle.putString("from", FROM_REPLY);
        replyFragment.setArguments(replyBundle);


        UserReplyFragment commentFragment = new UserReplyFragment();
        Bundle commentBundle = new Bundle();
        commentBundle.putString("from", FROM_COMMENT);
        commentFragment.setArguments(commentBundle);

        fragments.add(replyFragment);
        fragments.add(commentFragment);
        ArrayList<String> tabItems = new ArrayList<>();
        tabItems.add("评论我的");
        tabItems.add("我的评论");
        // The adapter pairs fragments and titles by position, so both lists need the same length
        // and order.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabItems);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.banner_back) {
            ActivityUtil.finishActivity(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop undoes this under the same isRegistered test; keep the two methods in step.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread for each posted comment item while the activity is
     * registered. It copies the item's object id and type, author id and comment id into the
     * inherited fields before showing the dialog. It also hides the face panel before showing the
     * keyboard.
     */
    public void onEventMainThread(UserCommentListBean.UserCommentItemBean commentBean) {
        objectId=commentBean.getObject_id();
        objectType=commentBean.getObject_type();
        replyUserId=commentBean.getUser_id();
        toCommentId=commentBean.getId();
        commentDialog.show();
        commentEditText.setHint("回复:" + commentBean.getNickname());
        faceLayout.hidePanel();
        showKeyboard();
    }
}
