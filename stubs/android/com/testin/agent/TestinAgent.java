// Stand-in for the crash-report SDK: logs what it is given.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

	public static void init(Context context) {
		Log.i("TestinAgent", "init " + context.getClass().getSimpleName());
	}
}
