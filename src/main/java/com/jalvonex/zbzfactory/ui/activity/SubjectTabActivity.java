/*
 * Opens a two-tab pager of news lists for one menu, taking its title and id from the menu_name and
 * menu_id intent extras and closing at once if either is empty. setupPager builds two
 * NewsPagerFragment instances that differ only in order_type ("new" or "hot") and pos (0 or 1). It
 * pairs them with the tab titles in the same order and binds the pager to the tab indicator.
 */
package com.jalvonex.zbzfactory.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.widget.TabPagerAdapter;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.ui.fragment.NewsPagerFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class SubjectTabActivity extends FactoryBaseActivity implements
		View.OnClickListener {
	private String menuName;
	private String menuId;
	ViewPager viewPager;
	TabPageIndicator tabIndicator;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_tab_activity);
		// Requires the starting intent to carry an extras bundle, since both values are read from
		// it.
		menuName = getIntent().getExtras().getString("menu_name");
		menuId = getIntent().getExtras().getString("menu_id");
		// finish() only schedules the close, so the return keeps setupPager from running.
		if(TextUtils.isEmpty(menuName)||TextUtils.isEmpty(menuId)){
			finish();
			return;
		}
		setupPager();
	}

	void setupPager(){
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		setBanner(menuName,this);

        NewsPagerFragment newFragment=new NewsPagerFragment();
        Bundle newBundle=new Bundle();
        newBundle.putString("order_type","new");
		newBundle.putString("menu_id",menuId);
		newBundle.putInt("pos", 0);
        newFragment.setArguments(newBundle);

        NewsPagerFragment hotFragment=new NewsPagerFragment();
        Bundle hotBundle=new Bundle();
        hotBundle.putString("menu_id",menuId);
        hotBundle.putString("order_type","hot");
		hotBundle.putInt("pos",1);
        hotFragment.setArguments(hotBundle);

        // The fragment order must match tagStrings: index 0 is the newest tab and index 1 the
        // hottest, matching the pos argument each fragment was given.
        fragments.add(newFragment);
        fragments.add(hotFragment);
        ArrayList<String> tagStrings = new ArrayList<>();
        tagStrings.add("最新");
        tagStrings.add("最热");
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments,tagStrings);
		viewPager.setAdapter(adapter);
		// The indicator is attached after the adapter is set on the pager, so it can read the tab
		// titles from it.
		tabIndicator.setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		// Only the banner back button is handled here.
		if(v.getId()==R.id.banner_back){
			ActivityUtil.finishActivity(this);
		}
	}
}
