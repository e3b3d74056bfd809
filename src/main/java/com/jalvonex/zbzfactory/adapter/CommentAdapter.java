/*
 * Binds comment rows: author, emoji-parsed text, an optional quoted reply target, like count and
 * icon, relative publish time and avatar. Likes and replies are not handled here. A like tap and a
 * reply-area tap are sent, after a short delay, to the Handler given by the owner as messages 100
 * and 101, with the row position in both arg1 and arg2. Taps on the avatar or nickname, of both
 * the comment and the quoted reply, open a profile through ProfileClickListener. getCommentList
 * returns the same list the adapter reads, so edits to it appear once the adapter is notified.
 */
package com.jalvonex.zbzfactory.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalroVia.UserManager;
import com.jalroVia.logging.DateUtils;
import com.jalroVia.widget.CircleImageView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.AppConstants;
import com.jalvonex.zbzfactory.bean.CommentListBean.CommentItemBean;
import com.jalvonex.zbzfactory.b.ProfileClickListener;
import com.jalvonex.zbzfactory.widget.facewidget.EmojiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<CommentItemBean> commentList;
    private Handler handler;
    /**
     * Loaded once in the constructor and shared by the like tap of every row.
     */
    private Animation animation;

    static class CommentViewHolder {
        CircleImageView avatar;
        TextView nickname;
        TextView publishTime;
        TextView upCount;
        TextView replyContent;
        TextView content;
        TextView replyTime;
        TextView replyNickname;
        LinearLayout replyLayout;
        ImageView upIcon;
        TextView upAnimation;
        RelativeLayout upLayout;
    }

    public ArrayList<CommentItemBean> getCommentList() {
        return commentList;
    }

    public CommentAdapter(Context context, ArrayList<CommentItemBean> commentList, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.commentList = commentList;
        this.handler = handler;
        this.animation = AnimationUtils.loadAnimation(this.context, R.anim.applaud_animation);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing. A negative position
        // still goes to ArrayList.get.
        if (position >= getCount())
            return null;

        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.global_comment_item, null);
            holder = new CommentViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.imageView_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.textView_name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.textView_publishtime);
            holder.upCount = (TextView) convertView.findViewById(R.id.tv_up);
            holder.replyContent = (TextView) convertView.findViewById(R.id.textView_replay_content);
            holder.content = (TextView) convertView.findViewById(R.id.textView_content);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replay_content);
            holder.upAnimation = (TextView) convertView.findViewById(R.id.tv_up_animation);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.up_iv);
            holder.upLayout = (RelativeLayout) convertView.findViewById(R.id.up_layout);
            holder.replyNickname = (TextView) convertView.findViewById(R.id.textView_replay_nickname);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        CommentItemBean commentItem = commentList.get(position);
        holder.nickname.setText(commentItem.getNickname());
        // content
        SpannableString text = EmojiManager.getInstance().parse(context, commentItem.getContent());
        holder.content.setText(text);
        // A comment with no to_comment hides the quoted-reply block. Without this, a recycled row
        // would keep the previous comment's reply.
        if (commentItem.getTo_comment() == null) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            SpannableString rtext = EmojiManager.getInstance().parse(context, commentItem.getTo_comment().getContent());
            holder.replyNickname.setText(commentItem.getTo_comment().getNickname());
            holder.replyContent.setText(rtext);

            ProfileClickListener replyProfileClickListener = new ProfileClickListener(context, commentItem.getTo_comment().getUser_id());
            holder.replyNickname.setOnClickListener(replyProfileClickListener);
        }

        // If the logged-in user wrote this comment, the like count is drawn in opaque grey
        // 0xff666666. Otherwise it uses the theme's comment-time colour.
        if (UserManager.isLogin() && UserManager.getUserId().equals(commentItem.getUser_id())) {
            holder.upCount.setTextColor(0xff666666);
        } else {
            holder.upCount.setTextColor(context.getResources().getColor(R.color.cmt_time));
        }

        holder.upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation plays only for a logged-in user, but message 100 is still sent
                // after the delay, so the Handler also receives taps from logged-out users.
                if (UserManager.isLogin()) {
                    holder.upAnimation.setVisibility(View.VISIBLE);
                    holder.upAnimation.startAnimation(animation);
                }

                // The 300 ms delay lets the applaud animation finish before the view is hidden and
                // the like is reported.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.upAnimation.setVisibility(View.GONE);
                        handler.obtainMessage(100, position, position).sendToTarget();
                    }
                }, 300);  // 让animation 播完
            }
        });
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 101 is sent after 50 ms. This also hides any like animation still
                // showing in this row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.upAnimation.setVisibility(View.GONE);
                        handler.obtainMessage(101, position, position).sendToTarget();
                    }
                }, 50);
            }
        });

        // One listener serves both the avatar and the nickname, so both open the same user's
        // profile.
        ProfileClickListener clickListener = new ProfileClickListener(context, commentItem.getUser_id());
        holder.avatar.setOnClickListener(clickListener);
        holder.nickname.setOnClickListener(clickListener);

        holder.upCount.setText(commentItem.getGood());
        // A liked value of 1 marks a comment already liked. Then the icon and count take the
        // touches and the layout stops accepting clicks, so this row cannot send message 100
        // again. These setClickable calls must stay below setOnClickListener, because setting a
        // listener makes the layout clickable again on every bind.
        if (commentItem.getLiked() == 1) {
            holder.upIcon.setBackgroundResource(R.drawable.tool_good_s);
            holder.upIcon.setClickable(true);
            holder.upCount.setClickable(true);
            holder.upLayout.setClickable(false);
        } else {
            holder.upIcon.setClickable(false);
            holder.upCount.setClickable(false);
            holder.upLayout.setClickable(true);
            holder.upIcon.setBackgroundResource(R.drawable.tool_good_d);
        }

        // Time
        try {
            holder.publishTime.setText(DateUtils.formatCreatedTime(commentItem.getCreated()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // avatar
        ImageLoader.getInstance().displayImage(commentItem.getAvatar_small(), holder.avatar, AppConstants.avatarImageOptions);

        return convertView;
    }
}
