/*
 * Hosts the main screen, where four tabs in a RadioGroup switch between lazily created fragments
 * in R.id.realcontent. A shared loading view and error view show whatever state is recorded for
 * the selected tab. The public showLoading, showError and clearState record that state under
 * currentTag, the simple class name of the shown fragment, and updateViewState reapplies it on
 * every switch. A second back press within two seconds exits the app, and activity results are
 * forwarded to every added fragment. While started, the activity takes UcmTipsBean events from
 * EventBus to show or hide tab badges.
 */
package com.jalvonex.zbzfactory.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalroVia.BaseApplication;
import com.jalroVia.PageStatistics;
import com.jalroVia.UserManager;
import de.greenrobot.event.EventBus;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.ui.BaseActivity;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.ucm.UcmManager;
import com.jalvonex.zbzfactory.ucm.UcmTipsBean;
import com.jalvonex.zbzfactory.ui.fragment.DiscoveryFragment;
import com.jalvonex.zbzfactory.ui.fragment.NewsTabFragment;
import com.jalvonex.zbzfactory.ui.fragment.SquareTabFragment;
import com.jalvonex.zbzfactory.ui.fragment.UserFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends FactoryBaseActivity {
	private RadioGroup tabGroup;
	public View loadingView;
	public View errorView;
    /**
     * Time of the previous back press; null until the first one.
     */
    private Date lastBackTime;
    private ImageView discoveryTips;
    private ImageView userTips;
    /**
     * A tag may sit in both sets; updateViewState gives errors precedence over loading.
     */
    public HashSet<String> errorTags=new HashSet<String>();
    public HashSet<String> loadingTags=new HashSet<String>();
    /**
     * Null until initViews checks the first tab.
     */
    private String currentTag ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.zbzfactory_activity_main);
	    
	        // 初始化界面
	        try{
	            // A Throwable from setup is swallowed, and the UCM sync below still runs.
	            initViews();
			    BaseApplication.getInstance().setCurrentActivity(this);
		        try{
		        	PageStatistics.checkUpdateAutoPopup(this);
			     }catch(Exception e){
				   e.printStackTrace(); }
           		
	        }catch(Throwable e){
	        }
	       
	       // syncNotify runs at once, while syncUserInstallInfo is posted on a Handler to run 5000
	       // ms later.
	       UcmManager.getInstance().syncNotify();
	        new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
				   UcmManager.getInstance().syncUserInstallInfo();
				}
			}, 5000);
    }
    /**
     * Null until their tab is first chosen; afterwards they are hidden, not removed, so their
     * state survives tab switches.
     */
    NewsTabFragment newsTabFragment;
    SquareTabFragment squareTabFragment;
    DiscoveryFragment discoveryFragment;
    UserFragment userFragment;
    private void initViews() {
    	loadingView = findViewById(R.id.LoadingView);
    	errorView = findViewById(R.id.ErrorView);
    	errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts currentTag as a String event, so subscribers to String events learn which
				// tab's error view was tapped.
				EventBus.getDefault().post(currentTag);
				
			}
		});
    	discoveryTips = (ImageView) findViewById(R.id.discovery_tips);
    	userTips = (ImageView) findViewById(R.id.user_tips);
        tabGroup = (RadioGroup) findViewById(R.id.radio_group);
        // These localised titles become the fragment tags in add.
        final String recommendTitle=getString(R.string.main_tab_recommend);
        final String discoveryTitle=getString(R.string.main_tab_discovery);
        final String squareTitle=getString(R.string.main_tab_square);
        final String personalTitle=getString(R.string.main_tab_personal);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each switch hides every fragment created so far, adds the chosen one on first
                // use, updates currentTag and the state views, then shows it in the same
                // transaction.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (newsTabFragment != null)
                    fragmentTransaction.hide(newsTabFragment);
                if (discoveryFragment != null)
                    fragmentTransaction.hide(discoveryFragment);
                if (squareTabFragment != null)
                    fragmentTransaction.hide(squareTabFragment);
                if (userFragment != null)
                    fragmentTransaction.hide(userFragment);
                if (checkedId == R.id.select0) {
                	MobclickAgent.onEvent(MainActivity.this, "recommend");
                	if (newsTabFragment == null) {
                    	newsTabFragment = new NewsTabFragment();
                        fragmentTransaction.add(R.id.realcontent, newsTabFragment, recommendTitle);
                    }

                	// currentTag must be set before updateViewState so the loading and error views
                	// reflect the new tab.
                	currentTag = newsTabFragment.getClass().getSimpleName();
                	updateViewState();
                    fragmentTransaction.show(newsTabFragment);
                } else if (checkedId == R.id.select1) {
                	MobclickAgent.onEvent(MainActivity.this, "square");
                	if (squareTabFragment == null) {
                		squareTabFragment = new SquareTabFragment();
                        fragmentTransaction.add(R.id.realcontent, squareTabFragment, squareTitle);
                    }

                	currentTag = squareTabFragment.getClass().getSimpleName();
                	updateViewState();
                    fragmentTransaction.show(squareTabFragment);
                } else if (checkedId == R.id.select2) {
                	MobclickAgent.onEvent(MainActivity.this, "discovery");
                	if (discoveryFragment == null) {
                		discoveryFragment = new DiscoveryFragment();
                        fragmentTransaction.add(R.id.realcontent, discoveryFragment, discoveryTitle);
                    } 
                	currentTag = discoveryFragment.getClass().getSimpleName();
                	updateViewState();
                    fragmentTransaction.show(discoveryFragment);
                } else if (checkedId == R.id.select3) {
                	MobclickAgent.onEvent(MainActivity.this, "userCenter");
                	if (userFragment == null) {
                		userFragment = new UserFragment();
        				// The user id is fixed into the arguments when the fragment is created and
        				// is not refreshed on later switches.
        				Bundle bundle = new Bundle();
        				bundle.putString("user_id", UserManager.getUserId());
        				bundle.putBoolean("is_personal_center", true);
        				userFragment.setArguments(bundle);
                        fragmentTransaction.add(R.id.realcontent, userFragment, personalTitle);
                    }
                	currentTag = userFragment.getClass().getSimpleName(); 
                	updateViewState();
                    fragmentTransaction.show(userFragment);
                }
                fragmentTransaction.commit();  
               
            }

        });
        // Checking the button fires the listener above, so the news tab is created and shown at
        // startup.
        RadioButton rb = (RadioButton) tabGroup.findViewById(R.id.select0);
        rb.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 逐个取出fragment并转发结果
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments != null) {
            for (Fragment fragment : allFragments) {
                if (fragment != null && fragment.isAdded()) {
                    // The support library puts a fragment index in the upper bits of requests
                    // started from fragments; masking with 0xFFFF keeps the lower 16, e.g. 0x20003
                    // becomes 3. Every added fragment gets every result.
                    fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Date currenttime = new Date();
            // E.g. a press at 0 ms shows the toast, and a press at 1500 ms exits; a press at 2500
            // ms instead shows the toast again.
            if (lastBackTime != null && currenttime.getTime() - lastBackTime.getTime() < 2000) {
                finishAndExit();
            } else {
            	ToastUtil.showShort(getApplicationContext(),"再按一次退出程序");
            }
            // Updated on every back press, including the one that only shows the toast, so each
            // press opens a new two-second window.
            lastBackTime = new Date();
            isSuccess = true;
        } else {
            isSuccess = super.onKeyDown(keyCode, event);
        }
        return isSuccess;
    }

    private void finishAndExit() {
        try{
            finish();
            BaseActivity.exitApp();
        }catch(Throwable e){
            e.printStackTrace();;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public void showLoading(){
    	// The tag is not removed from errorTags, so a tab already in error keeps showing the error
    	// view on switches until clearState.
    	loadingTags.add(currentTag);
    	loadingView.setVisibility(View.VISIBLE);
    	errorView.setVisibility(View.GONE);
    }
    
    public void showError(){
    	errorTags.add(currentTag);
    	loadingView.setVisibility(View.GONE);
    	errorView.setVisibility(View.VISIBLE);
    }
    
    public void clearState(){
    	// Removes the tab from both sets, so later switches back to it show neither view.
    	errorTags.remove(currentTag);
    	loadingTags.remove(currentTag);
    	loadingView.setVisibility(View.GONE);
    	errorView.setVisibility(View.GONE);
    }
    
    private void updateViewState(){
    	// Precedence is error, then loading, then neither view.
    	if (errorTags.contains(currentTag)) {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}else{
			if (loadingTags.contains(currentTag)) {
				loadingView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}else{
				loadingView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
			}
		}
    }
    
    @Override
	public void onStart() {
		 super.onStart();
    	 // Registered only between onStart and onStop, so tip events arrive only while the
    	 // activity is started.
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
     * EventBus delivers to this method on the main thread because of its name; widget names other
     * than the two fragment class names are ignored, and INVISIBLE keeps each badge's layout
     * space.
     */
    public void onEventMainThread(UcmTipsBean ucmTipsBean){
    	if(ucmTipsBean!=null){
    		if(ucmTipsBean.getWidget_name().equals(DiscoveryFragment.class.getSimpleName())){
    			if(ucmTipsBean.isShow()){
    				discoveryTips.setVisibility(View.VISIBLE);
    			}else{
    				discoveryTips.setVisibility(View.INVISIBLE);
    			}

    		}else if(ucmTipsBean.getWidget_name().equals(UserFragment.class.getSimpleName())){
    			if(ucmTipsBean.isShow()){
    				userTips.setVisibility(View.VISIBLE);
    			}else{
    				userTips.setVisibility(View.INVISIBLE);
    			}

    		}
    	}
    }

}
