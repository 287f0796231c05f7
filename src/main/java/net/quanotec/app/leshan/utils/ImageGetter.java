/*
 * Supplies drawables for images in HTML text rendered by Html. A copy already in the disk cache is
 * returned directly; otherwise a background download starts through ImageLoaderUtil and a
 * placeholder is returned right away, so the text renders now and the listener hears when the
 * download ends.
 */
package net.quanotec.app.leshan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import net.quanotec.app.leshan.R;

public class ImageGetter implements Html.ImageGetter {
	
	
	private Context context;
	private ImageLoaderUtil.OnImageLoaderListner onImageLoaderListner;
	private ImageLoaderUtil imageLoaderUtil ;
	
	public ImageGetter(Context context,ImageLoaderUtil.OnImageLoaderListner onImageLoaderListner){
		this.context = context;
		this.imageLoaderUtil = new ImageLoaderUtil(context);
		this.onImageLoaderListner = onImageLoaderListner;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = null ;
		if (source == null) {
			drawable = context.getResources().getDrawable(R.drawable.default_image);
		} else {
			drawable = imageLoaderUtil.getImage(source);
			// Null means no usable cached file, so the download is started here.
			if (drawable == null) {
				Log.e("api", "1");
				imageLoaderUtil.loadImage(source, Options.getListOptions(), onImageLoaderListner);
				drawable = context.getResources().getDrawable(R.drawable.default_image);
			}
			// Html sizes the image by these bounds, so the cached image or placeholder is drawn at
			// its own intrinsic size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}

}
