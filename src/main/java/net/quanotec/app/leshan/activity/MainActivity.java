/*
 * Hosts the five main pages in a ViewPager with a row of five tab labels kept in step with it.
 * Clicking a tab moves the pager, and swiping the pager marks the matching tab selected. Tabs and
 * fragments are matched by array index, so both arrays must stay in the same order. A separate
 * chat entry opens the chat history, and the back key shows a dialog instead of closing.
 */
package net.quanotec.app.leshan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.fragment.ActiveFragment;
import net.quanotec.app.leshan.fragment.ContactsFragment;
import net.quanotec.app.leshan.fragment.ProcessFragment;
import net.quanotec.app.leshan.fragment.ProjectFragment;
import net.quanotec.app.leshan.fragment.StandpointFragment;

/**
 * 主界面：活动、优惠、项目、人脉、观点五页，底部标签切换，另有消息入口
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView[] mTabs;
	/**
	 * Created once with the activity, and the adapter hands out these same instances instead of
	 * building new ones.
	 */
	private final Fragment[] mFragments = { new ActiveFragment(), new ProcessFragment(), new ProjectFragment(),
			new ContactsFragment(), new StandpointFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.CACHES.checkLogin(this)) {
			setContentView(R.layout.activity_main);
		}
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vp_main);
		mTabs = new TextView[] { (TextView) findViewById(R.id.tab_active), (TextView) findViewById(R.id.tab_process),
				(TextView) findViewById(R.id.tab_project), (TextView) findViewById(R.id.tab_contacts),
				(TextView) findViewById(R.id.tab_point) };
	}

	@Override
	public void initDatas() {
		// 五页都常驻，页面可见时（setUserVisibleHint）各自重新加载
		mViewPager.setOffscreenPageLimit(mFragments.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}
		});
		// The pager starts on page 0 without any page change, so tab 0 is marked selected here.
		mTabs[0].setSelected(true);
	}

	@Override
	public void initListener() {
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.tv_chat).setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mTabs.length; i++) {
					mTabs[i].setSelected(i == position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The chat entry is not one of the tabs, so the method returns before the tab search.
		if (v.getId() == R.id.tv_chat) {
			intent(ChatHistoryActivity.class);
			return;
		}
		for (int i = 0; i < mTabs.length; i++) {
			// Compares by identity. For example, a click on tab 2 moves the pager to page 2, and
			// onPageSelected then updates every tab's state.
			if (mTabs[i] == v) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key never finishes the activity directly; it only shows the dialog.
		showTextDailog();
	}
}
