/*
 * Shows the logged-in user's profile from the cached user: avatar, name, company, job and phone. A
 * back arrow closes the screen. The layout is set only when the login check passes.
 */
package net.quanotec.app.leshan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.Options;

/**
 * 个人资料
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set only after the login check passes; otherwise the screen stays without
		// content.
		if (Constants.CACHES.checkLogin(this)) {
			setContentView(R.layout.activity_account_info);
		}
	}

	@Override
	public void initView() {
		mIvRight.setVisibility(View.GONE);
		mIvLeft.setImageResource(R.drawable.back);
		mIvLeft.setVisibility(View.VISIBLE);
	}

	@Override
	public void initDatas() {
		setTitle(R.string.account_info);
		// Reads the user cached at login, so it needs the login check above to have passed.
		User user = Constants.CACHES.USER;
		mImageLoader.displayImage(user.getAvatar(), (ImageView) findViewById(R.id.iv_avatar), Options.getUserIconOptions());
		((TextView) findViewById(R.id.tv_name)).setText(user.getName());
		((TextView) findViewById(R.id.tv_company)).setText(user.getCompany());
		((TextView) findViewById(R.id.tv_job)).setText(user.getJobs());
		((TextView) findViewById(R.id.tv_tel)).setText(user.getTel());
	}

	@Override
	public void initListener() {
		mIvLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left) {
			finish();
		}
	}
}
