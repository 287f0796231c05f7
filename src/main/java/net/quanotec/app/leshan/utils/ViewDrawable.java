package net.quanotec.app.leshan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ViewDrawable {

	public static Drawable getDrawable(Context context, int drawbleId) {
		Resources res = context.getResources();
		Drawable mImgOff = res.getDrawable(drawbleId);
		// Bounds are set to the intrinsic minimum size because TextView.setCompoundDrawables draws
		// nothing for a drawable without bounds.
		mImgOff.setBounds(0, 0, mImgOff.getMinimumWidth(), mImgOff.getMinimumHeight());
		return mImgOff;
	}
}
