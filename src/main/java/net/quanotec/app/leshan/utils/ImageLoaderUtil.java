/*
 * Wraps the shared Universal Image Loader singleton to display images into an ImageView, read an
 * already downloaded file from the disk cache as a Drawable, or download an image and pass the
 * outcome to an OnImageLoaderListner. The listener is a single field that each loadImage call
 * overwrites, and it is read only when a callback fires, so with overlapping downloads every
 * completion goes to the most recently set listener.
 */
package net.quanotec.app.leshan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoaderUtil {

	/**
	 * Static, so every instance shares one loader and its caches.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	private Context mContext;
	private OnImageLoaderListner onImageLoaderListner;

	public interface OnImageLoaderListner {
		public void onLoading();

		public void onLoadComplete(String imageUri, View view, Bitmap loadedImage);

		public void onLoadFailure(String imageUri, View view, FailReason failReason);
	}

	/**
	 * Bridges loader callbacks to the current listener. Start and cancel events are dropped, and
	 * the null checks let loads run with no listener set.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (onImageLoaderListner != null) {
				onImageLoaderListner.onLoadFailure(imageUri, view, failReason);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (onImageLoaderListner != null) {
				onImageLoaderListner.onLoadComplete(imageUri, view, loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	};

	public ImageLoaderUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 *            图片链接
	 * @param options
	 *            图片配置
	 * @param onImageLoaderListner
	 */
	public void loadImage(String url, DisplayImageOptions options, OnImageLoaderListner onImageLoaderListner) {
		// Stored before the load starts so the callbacks already see this listener.
		this.onImageLoaderListner = onImageLoaderListner;
		imageLoader.loadImage(url, options, imageLoadingListener);
	}

	/**
	 * 显示网络图片
	 * 
	 * @param url
	 *            图片链接
	 * @param img
	 *            显示的View
	 * @param options
	 *            图片配置
	 */
	public void displayImage(String url, ImageView img, DisplayImageOptions options) {
		imageLoader.displayImage(url, img, options);
	}

	/**
	 * 获取缓存中的图片
	 * 
	 * @param url
	 *            图片链接
	 * @return Drawable
	 */
	public Drawable getImage(String url) {
		Drawable drawable = null;
		// The cache maps the URL to a file path even when nothing has been downloaded yet, so the
		// file's existence is checked before decoding.
		File f = imageLoader.getDiscCache().get(url);
		if (f.exists()) {
			drawable = Drawable.createFromPath(f.getPath());
		}
		// A missing or undecodable file gives null, so the caller can start the download.
		return drawable;
	}

	/**
	 * Swaps the listener without starting a load; passing null makes later completions and
	 * failures go unreported.
	 */
	public void setOnImageLoaderListner(OnImageLoaderListner onImageLoaderListner) {
		this.onImageLoaderListner = onImageLoaderListner;
	}
}
