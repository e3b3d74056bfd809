/*
 * Binds comment items to rows of the user_reply_comment layout, showing for each the author's
 * nickname, the text with emoji parsed, the quoted parent comment, the item title, the time and
 * the avatar. Rows are reused through a holder kept in the view tag, and no click listeners are
 * attached, so the rows only display data.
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

import com.jalroVia.logging.DateUtils;
import com.jalroVia.widget.CircleImageView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;
import com.jalvonex.zbzfactory.widget.facewidget.EmojiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserCommentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list: every element is cast to UserCommentItemBean in getView, so any other type fails
     * when its row is drawn.
     */
    private final List items;
    private final LayoutInflater inflater;

    public UserCommentAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CommentHolder holder;
        if (convertView == null) {
            holder = new CommentHolder();
            // A null parent means the root's layout_ attributes are ignored.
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
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        final UserCommentListBean.UserCommentItemBean item = (UserCommentListBean.UserCommentItemBean) this.items.get(position);

        // Only object_type "item" gets the news icon; any other value clears it so a recycled row
        // drops the previous icon.
        if("item".equals(item.getObject_type())){
            holder.titleIcon.setImageResource(R.drawable.my_comment_news_icon);
        } else {
            holder.titleIcon.setImageDrawable(null);
        }
        holder.name.setText(item.getNickname());
        SpannableString span = EmojiManager.getInstance().parse(context,item.getContent());
        holder.content.setText(span);

        // The quoted block appears only when both the parent comment and its content are non-null;
        // otherwise GONE removes its space.
        if(item.getTo_comment()!=null && item.getTo_comment().getContent() != null) {
            holder.replyLayout.setVisibility(View.VISIBLE);

            SpannableString replySpan = EmojiManager.getInstance().parse(context,item.getTo_comment().getContent());
            // Builds "nickname：" followed by the parsed reply; concat keeps the emoji spans, and a
            // null nickname shows as "null：".
            holder.replyContent.setText(TextUtils.concat(item.getTo_comment().getNickname() + "：", replySpan));
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // The title is hidden when null or only spaces, e.g. "  " becomes "" after replace;
        // getItem() must not be null or this throws.
        if(item.getItem().getTitle() == null || TextUtils.isEmpty(item.getItem().getTitle().replace(" ",""))) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(item.getItem().getTitle());
            holder.title.setVisibility(View.VISIBLE);
        }

        // Any exception from formatting the created value leaves the time empty rather than
        // breaking the row.
        try {
            holder.publishTime.setText(DateUtils.formatCreatedTime(item.getCreated()));
        } catch (Exception e) {
            holder.publishTime.setText("");
        }

        // Reuses the shared avatar options from AppConstants; a new request on a recycled row
        // replaces the one that row had before.
        ImageLoader.getInstance().displayImage(item.getAvatar_small(), holder.avatar, AppConstants.avatarImageOptions);

        return convertView;
    }

    private static class CommentHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView publishTime;
        public TextView replyContent;
        public TextView content;
        public ImageView titleIcon;
        public TextView title;
        public View titleWrap;
        public LinearLayout replyLayout;
        public TextView placeholder;
    }



}
