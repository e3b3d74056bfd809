/*
 * Hosts a single UserFavFragment in the root_fragment container under a banner, passes it pos 0 as
 * its argument, and reports resume and pause to PageStatistics.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalroVia.PageStatistics;
import com.jalroVia.logging.ActivityUtil;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.ui.fragment.UserFavFragment;

public class UserFavActivity extends FactoryBaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.user_fav_activity);
		initFragment();
	}

	void initFragment() {
		setBanner("我的收藏", this);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		UserFavFragment userFavFragment = new UserFavFragment();
		Bundle bundle = new Bundle();
        bundle.putInt("pos", 0);
		userFavFragment.setArguments(bundle);
		// replace rather than add means a repeated call swaps the fragment in the container
		// instead of stacking a second one.
		transaction.replace(R.id.root_fragment, userFavFragment);
		transaction.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.trackPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.trackResume(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.banner_back) {
            ActivityUtil.finishActivity(this);
        }
	}
}
