/*
 * Splash screen. It registers the device for push, starts the category download, restores the
 * cached user, and after about one second opens LoginActivity with mPid and closes itself. The
 * category request runs on its own and does not hold back the navigation; its result only updates
 * the shared Constants.CACHES.CATEGORY_LIST.
 */
package net.quanotec.app.leshan.activity;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Category;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.SharedPreUtil;
import net.quanotec.utils.exception.HttpException;

public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		XGPushManager.registerPush(mContext);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initDatas() {
		loadCategory();
		// Reads the user saved under the User simple class name back into the global cache before
		// the next screen opens.
		Constants.CACHES.USER = (User) SharedPreUtil.getInstance().get(User.class.getSimpleName());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sleeps about one second on a background thread so the splash stays visible
					// without blocking the UI thread. The navigation is then posted back to the UI
					// thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						intent(LoginActivity.class, mPid);
						// Finishing removes the splash from the back stack, so pressing back from
						// login does not return to it.
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * 加载行业
	 */
	private void loadCategory() {
		API<List<Category>> api = new API<List<Category>>(mContext) {
			@Override
			public void success(List<Category> t) {
				// The cached list is replaced as a whole. A null result leaves the previous list
				// untouched, and failure does nothing.
				if (t != null) {
					Constants.CACHES.CATEGORY_LIST.clear();
					Constants.CACHES.CATEGORY_LIST.addAll(t);
				}
			}

			@Override
			public void failure(HttpException exception, String msg) {
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		// Sets pageSize to 200 for the "List" request on the Category resource, and the response
		// is parsed into a List<Category> through the TypeToken.
		params.put("pageSize", 200);
		api.request("List", Category.class.getSimpleName(), 0, params, new TypeToken<List<Category>>() {
		}.getType());
	}

	@Override
	public void initListener() {
	}

}
