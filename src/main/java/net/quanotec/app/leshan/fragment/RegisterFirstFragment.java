/*
 * First registration step: collects a phone number, requests a verification code for it and checks
 * the entered code before moving on. getCode sends the number in a "Verify" request and stores the
 * returned string in Constants.CACHES.CODE. next compares the typed code with that cached value,
 * so getCode must have succeeded before next can advance. On a match, the phone is saved to
 * Constants.CACHES.PHONE and the hosting RegisterActivity moves to its next step.
 */
package net.quanotec.app.leshan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.RegisterActivity;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.utils.VerifyUtils;
import net.quanotec.utils.exception.HttpException;

public class RegisterFirstFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvNext, mTvGetCode;
    private EditText mEtPhone, mEtCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_first, null);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void initView() {
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvGetCode = (TextView) findViewById(R.id.tv_get_code);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
    }

    @Override
    public void initDatas() {
    }

    @Override
    public void initListener() {
        mTvNext.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.tv_next:
                next();
                break;
            default:
                break;
        }
    }

    private void getCode() {
        // The phone number is trimmed. An empty value and a malformed number show different
        // messages, and no request is sent in either case.
        String tel = mEtPhone.getText().toString().trim();
        if (VerifyUtils.isEmpty(tel)) {
            showText(getString(R.string.please_input_mobile));
        } else if (!VerifyUtils.isMobileNo(tel)) {
            showText(getString(R.string.please_input_right_mobile));
        } else {
            API<String> api = new API<String>(mContext) {

                @Override
                public void success(String data) {
                    // The string returned by the server becomes the expected code; a later
                    // successful request replaces it.
                    showText(R.string.code_is_send_to_your_tel);
                    Constants.CACHES.CODE = data;
                }

                @Override
                public void failure(HttpException e, String errMsg) {

                }
            };
            // Only the phone number is sent, and the response is read as a plain String.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tel", tel);
            api.request("Verify", null, 0, params, String.class);
        }
    }

    /**
     * Checks run in a fixed order: empty phone, empty code, phone format, then the code match. The
     * first failing check decides the message shown. Advancing casts mParent to RegisterActivity,
     * so this fragment must be hosted by one.
     */
    private void next() {
        String mobile = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        if (VerifyUtils.isEmpty(mobile)) {
            showText(getString(R.string.please_input_mobile));
        } else if (VerifyUtils.isEmpty(code)) {
            showText(getString(R.string.please_input_code));
        } else if (!VerifyUtils.isMobileNo(mobile)) {
            showText(getString(R.string.please_input_right_mobile));
        } else if (Constants.CACHES.CODE != null && Constants.CACHES.CODE.equals(code)) {
            // The code cached from the "Verify" request must match the entered one
            Constants.CACHES.PHONE = mobile;
            ((RegisterActivity) mParent).next();
        } else {
            // Reached when the codes differ, or when no code has been received yet because CODE is
            // still null.
            showText(getString(R.string.wrong_code));
        }
    }
}
