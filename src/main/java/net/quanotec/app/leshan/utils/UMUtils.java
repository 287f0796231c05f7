/*
 * Starts ShareSDK with an app key when constructed and wraps third-party authorization so that
 * only a completed authorization reaches the caller's OnCallBackListener, while errors and
 * cancellations are dropped. The toast helpers use the stored context, and the Handler.Callback
 * and PlatformActionListener methods are left to subclasses.
 */
package net.quanotec.app.leshan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

@SuppressLint("NewApi")
public abstract class UMUtils implements Handler.Callback, PlatformActionListener {

	protected Context mContext;

	public UMUtils(Context context) {
		mContext = context;
		ShareSDK.initSDK(context, "APP_KEY");
	}

	/**
	 * Looks up the platform by name, replaces its action listener with one that forwards only
	 * onComplete, then starts authorization. The listener is set before authorize so the result is
	 * not missed, and a null callBackListener simply discards the result.
	 */
	public void authoriztion(String name, final OnCallBackListener callBackListener) {
		Platform platform = ShareSDK.getPlatform(mContext, name);
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				if (null != callBackListener) {
					callBackListener.onCallBack(platform, action, res);
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		platform.authorize();
	}

	public void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	public interface OnCallBackListener {

		public void onCallBack(Platform platform, int action, HashMap<String, Object> res);

	}

	public interface OnRegisterListener {
		public void onCallBack(String nickName, String id);

	}

	public interface OnLoginCallBackListener {
		public void onCallBack();

	}

}
