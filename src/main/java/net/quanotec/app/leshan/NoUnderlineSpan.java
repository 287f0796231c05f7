/*
 * A span that removes the underline from the text it covers and leaves the paint's other settings
 * unchanged.
 */
package net.quanotec.app.leshan;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 去掉文字下划线（如自动识别出的电话链接）
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
