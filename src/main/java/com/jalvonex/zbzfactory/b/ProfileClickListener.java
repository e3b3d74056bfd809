package com.jalvonex.zbzfactory.b;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvonex.zbzfactory.ui.activity.user.UserHomePageActivity;

/**
 * 点头像或昵称: 打开这个用户的个人主页.
 */
public class ProfileClickListener implements View.OnClickListener {
    private Context context;
    private String userId;

    public ProfileClickListener(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, UserHomePageActivity.class);
        // The user id travels under the key "ITEM_ID".
        intent.putExtra("ITEM_ID", userId);
        // Started from the context as given. A context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK for this to start.
        context.startActivity(intent);
    }
}
