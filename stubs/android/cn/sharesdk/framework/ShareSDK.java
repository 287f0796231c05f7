// Stand-in for the share SDK's entry point: logs its start and hands out platforms by name.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context, String appKey) {
		Log.i("ShareSDK", "initSDK " + appKey);
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
