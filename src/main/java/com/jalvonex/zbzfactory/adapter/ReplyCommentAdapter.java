/*
 * Binds a list of comment items to rows of the user_reply_comment layout, with a mode string
 * choosing whose side of each exchange the row presents. In "reply" mode a row shows the
 * commenter's nickname and avatar and labels the quoted comment with a fixed self label. In any
 * other mode the row itself gets that self label and the signed-in user's avatar from UserManager,
 * and the quoted comment is prefixed with its author's nickname. Each clickable view carries its
 * row position as a tag, and shared listeners read that tag back and forward it to the
 * ReplyActionListener, which may be null.
 */
package com.jalvonex.zbzfactory.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroVia.UserManager;
import com.jalroVia.logging.DateUtils;
import com.jalroVia.widget.CircleImageView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;
import com.jalvonex.zbzfactory.widget.facewidget.EmojiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReplyCommentAdapter extends BaseAdapter {
    /**
     * Compared with equals in getView, so a null mode throws there on the first bind.
     */
    private String mode;
    private final String userId;
    private Context context;
    /**
     * Raw list: getView casts every element to UserCommentItemBean, so any other element type
     * fails with ClassCastException when its row is drawn.
     */
    private final List items;
    private final LayoutInflater inflater;
    private ReplyActionListener callback;

    /**
     * Every callback receives the adapter position read from the clicked view's tag, not an item
     * id, so the receiver looks the item up in the same list.
     */
    public interface ReplyActionListener {
        public void onProfileClick(int position);
        public void onFlagClick(int position, boolean flagged);
        public void onTitleClick(int position);
        public void onContentClick(int position);
        public void onReplyClick(int position);
    }



    /**
     * Keeps the caller's list itself, not a copy, so the caller can change it and then call
     * notifyDataSetChanged to refresh the rows.
     */
    public ReplyCommentAdapter(Context context, List items, String userId, ReplyActionListener listener, String mode) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.userId = userId;
        this.callback = listener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReplyHolder holder;
        if (convertView == null) {
            holder = new ReplyHolder();
            // Inflating with a null parent means the root's layout_ attributes are ignored and the
            // list supplies default layout params.
            convertView = this.inflater.inflate(R.layout.user_reply_comment, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.imageView_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.textView_name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.textView_publishtime);
            holder.replyContent = (TextView) convertView.findViewById(R.id.textView_replay_content);
            holder.content = (TextView) convertView.findViewById(R.id.textView_content);
            holder.titleIcon = (ImageView)convertView.findViewById(R.id.titleIcon);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replay_content);
            holder.titleWrap = convertView.findViewById(R.id.title_wrap);
            // The row's own tag holds the holder, so positions are tagged on the child views
            // instead.
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }
        final UserCommentListBean.UserCommentItemBean item = (UserCommentListBean.UserCommentItemBean) this.items.get(position);
        // Tags and listeners are set on every bind, not only on inflate, because a recycled row
        // would otherwise report the position it was first built for.
        holder.avatar.setTag(position);
        holder.avatar.setOnClickListener(profileClickListener);
        holder.name.setTag(position);
        holder.name.setOnClickListener(profileClickListener);
        holder.replyContent.setTag(position);
        holder.replyContent.setOnClickListener(replyClickListener);

        holder.replyLayout.setTag(position);
        holder.replyLayout.setOnClickListener(replyClickListener);
        holder.titleWrap.setTag(position);
        holder.titleWrap.setOnClickListener(titleClickListener);
        holder.content.setTag(position);
        holder.content.setOnClickListener(contentClickListener);
        // Only object_type "item" gets the news icon; any other value clears it so a recycled row
        // does not keep the previous icon.
        if("item".equals(item.getObject_type())){
            holder.titleIcon.setImageResource(R.drawable.my_comment_news_icon);
        } else {
            holder.titleIcon.setImageDrawable(null);
        }
        if(mode.equals("reply")) {
            holder.name.setText(item.getNickname());
        } else {
            holder.name.setText("我");
        }
        SpannableString span = EmojiManager.getInstance().parse(context,item.getContent());
        holder.content.setText(span);

        // The quoted block shows only when both the parent comment and its content are non-null;
        // otherwise it is removed from layout with GONE.
        if(item.getTo_comment() != null && item.getTo_comment().getContent() != null) {
            holder.replyLayout.setVisibility(View.VISIBLE);

            SpannableString replySpan = EmojiManager.getInstance().parse(context,item.getTo_comment().getContent());
            if(mode.equals("reply")) {
                // TextUtils.concat keeps the emoji spans of replySpan, which plain string
                // concatenation would drop.
                holder.replyContent.setText(TextUtils.concat("我：", replySpan));
            } else {
                holder.replyContent.setText(TextUtils.concat(item.getTo_comment().getNickname() + "：", replySpan));
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // Hides the title when it is null or made only of spaces, e.g. "   " becomes "" and is
        // hidden; only spaces are stripped, so a tab-only title still shows. getItem() must not be
        // null here.
        if(item.getItem().getTitle() == null || TextUtils.isEmpty(item.getItem().getTitle().replace(" ",""))) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(item.getItem().getTitle());
            holder.title.setVisibility(View.VISIBLE);
        }

        // Any exception from formatting the created value, such as an unparseable timestamp,
        // leaves the time blank instead of failing the whole row.
        try {
            holder.publishTime.setText(DateUtils.formatCreatedTime(item.getCreated()));
        } catch (Exception e) {
            holder.publishTime.setText("");
        }
        if(mode.equals("reply")) {
            ImageLoader.getInstance().displayImage(item.getAvatar_small(), holder.avatar, AppConstants.avatarImageOptions);
        } else {
            // In modes other than "reply", getUser() must return a user, or this throws.
            ImageLoader.getInstance().displayImage(UserManager.getUser().getAvatar_small(), holder.avatar, AppConstants.avatarImageOptions);
        }


        return convertView;
    }

    /**
     * Caches the child views found once at inflate time so later binds skip findViewById.
     */
    private static class ReplyHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView placeholderA;
        public TextView placeholderB;
        public TextView placeholderC;
        public TextView publishTime;
        public TextView replyContent;
        public TextView content;
        public ImageView titleIcon;
        public TextView title;
        public LinearLayout replyLayout;
        public View titleWrap;
    }



    /**
     * Fixes the flagged value at construction and passes it with the tagged position to
     * onFlagClick; the clicked view must carry an Integer tag or the cast fails.
     */
    private class FlaggedClickListener implements View.OnClickListener {
        private boolean flagged;

        public FlaggedClickListener(boolean flagged) {
            this.flagged = flagged;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onFlagClick((Integer) v.getTag(), this.flagged);
            }
        }
    }


    /**
     * Shared by the avatar and the name, so both open the same profile callback.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (callback != null) {
                callback.onProfileClick((Integer) v.getTag());
            }
        }
    };

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onTitleClick((Integer) v.getTag());
            }
        }
    };

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callback != null) {
                callback.onContentClick((Integer) v.getTag());
            }
        }
    };
    /**
     * Shared by the quoted text and its surrounding layout, so a tap on either reaches
     * onReplyClick.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callback !=  null) {
                callback.onReplyClick((Integer) v.getTag());
            }
        }
    };
}
