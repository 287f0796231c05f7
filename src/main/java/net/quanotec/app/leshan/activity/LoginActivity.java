/*
 * Logs the user in by phone and password, or skips the form when a user is already cached. The
 * form is checked locally first: phone present, phone format, then password present. Then a POST
 * goes to the server. On success the user is saved to shared preferences and to the in-memory
 * cache, and only then come the chat login and the switch to the main screen. On failure only the
 * loading dialog is closed.
 */
package net.quanotec.app.leshan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.SharedPreUtil;
import net.quanotec.app.leshan.utils.VerifyUtils;
import net.quanotec.utils.exception.HttpException;

/**
 * 登录：已保存登录信息时直接进入主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtPhone;
	private EditText mEtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A cached user means an earlier login, and in that case the form layout is never set.
		if (Constants.CACHES.USER != null) {
			enter();
		} else {
			setContentView(R.layout.activity_login);
		}
	}

	@Override
	public void initView() {
		mIvRight.setVisibility(View.GONE);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPassword = (EditText) findViewById(R.id.et_password);
	}

	@Override
	public void initDatas() {
		setTitle(R.string.login);
	}

	@Override
	public void initListener() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			intent(RegisterActivity.class);
			break;
		}
	}

	private void login() {
		// The phone is trimmed but the password is kept as typed, so spaces in it count.
		String tel = mEtPhone.getText().toString().trim();
		String password = mEtPassword.getText().toString();
		if (VerifyUtils.isEmpty(tel)) {
			showText(R.string.please_input_mobile);
		} else if (!VerifyUtils.isMobileNo(tel)) {
			showText(R.string.please_input_right_mobile);
		} else if (VerifyUtils.isEmpty(password)) {
			showText(R.string.please_input_password);
		} else {
			showLoad(getString(R.string.logining));
			API<User> api = new API<User>(mContext) {
				@Override
				public void success(User user) {
					loadDismiss();
					// Stored under the class's simple name, which is the same value sent as the
					// request's o field.
					SharedPreUtil.getInstance().put(User.class.getSimpleName(), user);
					Constants.CACHES.USER = user;
					enter();
				}

				@Override
				public void failure(HttpException exception, String msg) {
					loadDismiss();
				}
			};
			RequestParams params = new RequestParams();
			params.put(Constants.PARAM.TEL, tel);
			params.put(Constants.PARAM.PASSWORD, password);
			api.post(Constants.ACTION.LOGIN, User.class.getSimpleName(), params, User.class);
		}
	}

	/**
	 * 登录聊天并进入主界面
	 */
	private void enter() {
		// Needs Constants.CACHES.USER to be set, either from the cache or by the successful login
		// just before.
		EMChatManager.getInstance().login(Constants.CACHES.USER.getUsername());
		intent(MainActivity.class);
		finish();
	}
}
