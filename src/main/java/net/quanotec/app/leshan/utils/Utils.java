/*
 * Measures a view with no size limit in either direction and returns its natural width and height,
 * without needing it to be laid out.
 */
package net.quanotec.app.leshan.utils;

import android.view.View;

public class Utils {

	/**
	 * 测量控件，返回 {宽, 高}
	 */
	public static int[] getWidgetWidthAndHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}
}
