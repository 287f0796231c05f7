/*
 * Starts a phone call for a number that VerifyUtils.isMobileNo accepts, or shows a short toast
 * with the wrong_tel text otherwise.
 */
package net.quanotec.app.leshan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.quanotec.app.leshan.R;

/**
 * 
 * @类描述：系统内部软件处理工具类，如打电话等
 * 
 */
public class SystemUtils {
	private static final String TEL = "tel:%s";

	public static void call(Context ctx, String mobile) {
		if (VerifyUtils.isMobileNo(mobile)) {
			try {
				// The number is put into a tel: URI; any exception from starting the call is
				// printed and swallowed.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse(String.format(TEL, mobile)));
				ctx.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showText(ctx, ctx.getString(R.string.wrong_tel));
		}
	}

	private static void showText(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

}
