/*
 * Blurs a bitmap with a separable box blur: one horizontal pass, then one vertical pass over a
 * copied pixel array. Each pass averages every channel over a window of up to 2·radius+1 pixels,
 * clipped at the edges.
 */
package net.quanotec.app.leshan.utils;

import android.graphics.Bitmap;

public class BitMapUtils {

	/**
	 * 模糊：先横向后纵向各做一次半径为radius的均值模糊，返回新图，原图不变
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the copy unblurred.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		pix = blur(blur(pix, w, h, radius, 1, w), w, h, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向的均值模糊：step是相邻像素的下标差，line是相邻行（列）的下标差
	 */
	private static int[] blur(int[] pix, int w, int h, int radius, int step, int line) {
		int length = step == 1 ? w : h;
		int lines = step == 1 ? h : w;
		int[] out = new int[pix.length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so n varies; for example, with radius 2 at i
				// = 0 it averages pixels 0 to 2 and n is 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int c = pix[l * line + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[l * line + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
