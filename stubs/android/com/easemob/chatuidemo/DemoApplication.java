// Stand-in for the chat demo UI's Application: the app's own Application extends it.
package com.easemob.chatuidemo;

import android.app.Application;

import com.easemob.chat.EMChatManager;

public class DemoApplication extends Application {

	private static DemoApplication instance;

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** Ends the chat sign-in, then runs callback when one is given. */
	public void logout(Runnable callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.run();
		}
	}
}
