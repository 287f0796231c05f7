/*
 * Starts the app: after the inherited chat setup, it prepares shared preferences and the global
 * image loader once, before any screen uses them.
 */
package net.quanotec.app.leshan;

import com.easemob.chatuidemo.DemoApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.quanotec.app.leshan.utils.SharedPreUtil;

public class LeshanApplication extends DemoApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreUtil.initSharedPreference(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
