/*
 * Loads a drawable resource and sets its bounds from its own minimum width and height, so it can
 * be drawn without further sizing.
 */
package net.quanotec.app.leshan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ViewDrawable {

	public static Drawable getDrawable(Context context, int drawbleId) {
		Resources res = context.getResources();
		Drawable drawable = res.getDrawable(drawbleId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
}
