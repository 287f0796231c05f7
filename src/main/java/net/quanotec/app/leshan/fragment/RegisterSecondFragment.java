/*
 * Second registration step: collects password, name, company, position, industry and an avatar
 * picture, checks them, and posts them with the cached phone number as one Register request. The
 * avatar is passed around through the static Constants.IMAGE_PATH: picDone displays the file at
 * that path, validate requires it to be non-empty, register reads and encodes it, and onDestroy
 * clears it. initListener calls into mAvatarPopup, which initDatas creates, so initDatas has to
 * run first.
 */
package net.quanotec.app.leshan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.RegisterActivity;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.VerifyUtils;
import net.quanotec.app.leshan.view.AvatarPopup;
import net.quanotec.utils.exception.HttpException;

@SuppressLint("InflateParams")
public class RegisterSecondFragment extends BaseFragment implements View.OnClickListener {
	private ImageView mIvAvatar;
	private Button mBtnReg;
	private Button mBtnCancel;
	private RadioGroup mRgIfPublicPhone;
	private EditText mEtPass;
	private EditText mEtName;
	private EditText mEtCompany;
	private EditText mEtPosition;
	private Spinner mSpIndustry;
	/**
	 * Value sent as telStatus: 0 when rd_yes is checked and by default, 1 when rd_no is checked.
	 */
	private int publicPhone = 0;

	
	private AvatarPopup mAvatarPopup;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reg_second, null);
	}
	
	@Override
	public void refresh() {
	}

	@Override
	public void initView() {
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mBtnReg = (Button) findViewById(R.id.btn_reg);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mRgIfPublicPhone = (RadioGroup) findViewById(R.id.rg_public_phone);
		mEtPass = (EditText) findViewById(R.id.et_password);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtCompany = (EditText) findViewById(R.id.et_companey);
		mEtPosition = (EditText) findViewById(R.id.et_position);
		mSpIndustry = (Spinner) findViewById(R.id.sp_industry);
		// Industry choices come from the cached category list; register stops early when nothing
		// is selected.
		mSpIndustry.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, Constants.CACHES.CATEGORY_LIST));
	}

	@Override
	public void initDatas() {
		mAvatarPopup = new AvatarPopup(mContext);
		mAvatarPopup.setFragment(this);
		mAvatarPopup.setOutsideTouchable(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handed to the popup, with its request code and data; any
		// other result code is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			mAvatarPopup.getStartPhotoZoom(requestCode,data);
			break;
		default:
			break;
		}
	}

	@Override
	public void initListener() {
		mBtnReg.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		
		mAvatarPopup.setDoneListener(new AvatarPopup.OnPicDoneListener() {
			@Override
			public void picDone() {
				mImageLoader.displayImage("file://"+Constants.IMAGE_PATH, mIvAvatar, Options.getCircleOptions(getResources().getDimensionPixelSize(R.dimen.avatar_width)));
				mAvatarPopup.dismiss();
			}

		});

		
		mRgIfPublicPhone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rd_yes:
					publicPhone = 0;
					break;
				case R.id.rd_no:
					publicPhone = 1;
					break;
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared avatar path, so a later registration screen starts with no avatar and
		// validate rejects it until a new one is chosen.
		Constants.IMAGE_PATH=null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			mAvatarPopup.show(v);
			break;
		case R.id.btn_cancel:
			((RegisterActivity)mParent).back();
			break;
		case R.id.btn_reg:
			register();
			break;
		}
	}

	/**
	 * method desc：注册
	 */
	private void register() {
		// 获取用户输入的信息
		String password = mEtPass.getText().toString();
		String name = mEtName.getText().toString();
		String company = mEtCompany.getText().toString();
		String position = mEtPosition.getText().toString();
		
		// A null selection means the spinner has no item selected, for example when the category
		// list is empty, so registration stops before validation.
		Object category = mSpIndustry.getSelectedItem();
		String industry = null;
		if (category == null) {
			showText(getString(R.string.please_check_industry));
			return;
		} else
			industry = category.toString();
		// Nothing is encoded or sent unless every check in validate passes, including a non-empty
		// avatar path.
		if (validate(password, name, company, position)) {
		Bitmap bm = BitmapFactory.decodeFile(Uri.parse(Constants.IMAGE_PATH).toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps full JPEG quality; the bytes are then Base64-encoded with the DEFAULT
		// flag, which inserts line breaks, and sent as the avatar string.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try {  
			baos.flush();  
			baos.close();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		byte[] bytes = baos.toByteArray();
		String photo=new String(Base64.encode(bytes, Base64.DEFAULT));
			API<String> api = new API<String>(mContext) {
				public void success(String result) {
					showText(R.string.register_success);
					loadDismiss();
					finish();
				};

				public void failure(HttpException exception, String msg) {
					loadDismiss();
				};
			};
			RequestParams params = new RequestParams();
			params.put("avatar", photo);
			params.put("tel", Constants.CACHES.PHONE);
			params.put("password", password);
			// Sent as a string, so it is either 0 or 1 from the radio group.
			params.put("telStatus", String.valueOf(publicPhone));
			params.put("name", name);
			params.put("company", company);
			params.put("job", position);
			params.put("category", industry);
			api.post("Register", User.class.getSimpleName(), params, String.class);
			// The loading indicator is shown after the request is started; success and failure
			// both dismiss it, and only success shows a message and closes the screen.
			showLoad(getString(R.string.registering));
		}
	}

	/**
	 * method desc：验证注册输入的信息
	 *
	 * @param password
	 * @param name
	 * @param company
	 * @param position
	 * @return
	 */
	private boolean validate(String password, String name, String company,
			String position) {
		// All checks run even after one fails, so several messages can be shown in turn, and the
		// result is false if any check failed; for example password "abc" with an empty name gives
		// two messages and false.
		boolean isPass = true;
		// 验证密码
		if (VerifyUtils.isEmpty(password)) {
			isPass = false;
			showText(getString(R.string.please_input_password));
		} else if (password.length() < 6) {
			isPass = false;
			showText(getString(R.string.password_not_less_six));
		}
		// 验证姓名
		if (VerifyUtils.isEmpty(name)) {
			isPass = false;
			showText(getString(R.string.please_input_name));
		}
		if (VerifyUtils.isEmpty(company)) {
			isPass = false;
			showText(getString(R.string.please_input_company));
		}
		if (VerifyUtils.isEmpty(position)) {
			isPass = false;
			showText(getString(R.string.please_input_position));
		}
		
		Log.d(TAG, Constants.IMAGE_PATH+VerifyUtils.isEmpty(Constants.IMAGE_PATH));
		if (VerifyUtils.isEmpty(Constants.IMAGE_PATH)) {
			isPass = false;
			showText(getString(R.string.please_input_avatar));
		}
		return isPass;
	}

}
