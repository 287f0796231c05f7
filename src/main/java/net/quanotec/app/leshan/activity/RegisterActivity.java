/*
 * Hosts the two registration steps as two fragments in one container and switches between them by
 * hiding and showing them, not replacing them. Both fragments are added once, with the tags
 * "first" and "second", and the second one starts hidden. next and back toggle visibility, so each
 * step keeps its views and input while it is hidden.
 */
package net.quanotec.app.leshan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.fragment.RegisterFirstFragment;
import net.quanotec.app.leshan.fragment.RegisterSecondFragment;

public class RegisterActivity extends BaseActivity {
	private RegisterFirstFragment mFirstFragment;
	private RegisterSecondFragment mSecondFragment;
	private FragmentManager mFragmentManager;

	/**
	 * Fresh fragment instances are created here. onCreate swaps them for the restored ones when
	 * the activity is recreated.
	 */
	public RegisterActivity() {
		mFirstFragment = new RegisterFirstFragment();
		mSecondFragment = new RegisterSecondFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		// After recreation, the fragment manager already holds both fragments under their tags.
		// Reusing those instances keeps isAdded true in initView, so the fragments are not added a
		// second time.
		if (savedInstanceState != null) {
			// 重建时沿用恢复的两个Fragment
			mFirstFragment = (RegisterFirstFragment) mFragmentManager.findFragmentByTag("first");
			mSecondFragment = (RegisterSecondFragment) mFragmentManager.findFragmentByTag("second");
		}
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		if (!mFirstFragment.isAdded()) {
			// Both fragments are added in one transaction, so next and back can toggle between
			// them right away.
			mFragmentManager.beginTransaction().add(R.id.rl_container, mFirstFragment, "first").add(R.id.rl_container, mSecondFragment, "second")
					.hide(mSecondFragment).show(mFirstFragment).commit();
		}
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initListener() {
	}

	/**
	 * 切换到第二个Fragment
	 */
	public void next() {
		mFragmentManager.beginTransaction().hide(mFirstFragment).show(mSecondFragment).commit();
	}

	/**
	 * 切换到第一个Fragment
	 */
	public void back() {
		mFragmentManager.beginTransaction().hide(mSecondFragment).show(mFirstFragment).commit();
	}

}
