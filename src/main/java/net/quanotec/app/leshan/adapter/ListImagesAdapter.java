/*
 * Feeds a ViewPager one image per URL in the given array. It creates an ImageView when a page is
 * needed and removes it when the pager drops it. The page view itself is the key object, which is
 * why isViewFromObject compares by identity.
 */
package net.quanotec.app.leshan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.quanotec.app.leshan.utils.Options;

/**
 * 图片轮播适配器
 */
public class ListImagesAdapter extends PagerAdapter {

	private Context mContext;
	private String[] mImages;

	public ListImagesAdapter(Context context, String[] images) {
		mContext = context;
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Loads asynchronously; the list options show the default image while loading, for an
		// empty URL and on failure.
		ImageLoader.getInstance().displayImage(mImages[position], image, Options.getListOptions());
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
