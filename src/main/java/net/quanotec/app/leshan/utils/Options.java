/*
 * Builds the image loader options. Every variant shows one placeholder while loading, for an empty
 * URL and on failure, and caches in both memory and disk. The circle variant adds a rounded-corner
 * displayer.
 */
package net.quanotec.app.leshan.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.quanotec.app.leshan.R;

/**
 * 图片显示配置
 */
public class Options {

	/**
	 * 列表和详情大图
	 */
	public static DisplayImageOptions getListOptions() {
		return builder(R.drawable.default_image).build();
	}

	/**
	 * 圆角图片，cornerRadius为圆角像素
	 */
	public static DisplayImageOptions getCircleOptions(int cornerRadius) {
		return builder(R.drawable.default_image).displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}

	/**
	 * 会员头像
	 */
	public static DisplayImageOptions getUserIconOptions() {
		return builder(R.drawable.default_avatar_center).build();
	}

	/**
	 * Returns a new builder on every call, so callers can add settings without affecting each
	 * other.
	 */
	private static DisplayImageOptions.Builder builder(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true);
	}
}
