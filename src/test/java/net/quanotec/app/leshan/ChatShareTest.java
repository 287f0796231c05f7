/*
 * Drives the chat history screen and the share helpers under Robolectric. The first test signs in,
 * delivers one direct and one group message through the chat manager, and then checks three
 * things: a notification is posted, the conversations list shows the direct message, and the group
 * tab lists the group. The share tests call ShareUtil's static methods and read the text of the
 * dialog each call shows. The last test checks that a QQ authorization never reaches its listener.
 */
package net.quanotec.app.leshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import net.quanotec.app.leshan.activity.ChatHistoryActivity;
import net.quanotec.app.leshan.utils.ShareUtil;
import net.quanotec.app.leshan.utils.UMUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatShareTest extends AppTestBase {

	/**
	 * Rows are maps, so joining their values into one string lets a check look for a text without
	 * knowing the map's keys.
	 */
	private static Object row(ListView list, int position) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).values().toString();
	}

	@Test
	public void newMessagesShowInConversationsAndGroupsAndAreNotified() {
		LoginMainTest.signIn();
		ChatHistoryActivity history = start(ChatHistoryActivity.class);
		assertTrue(history.findViewById(R.id.btn_chat).isSelected());
		Context app = RuntimeEnvironment.getApplication();
		// Android refuses its flagless registerReceiver to apps that target 34 or more
		assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
		// The looper is idled after each delivery so the work posted to the main thread runs
		// before the next message and before the assertions.
		EMChatManager.getInstance().deliver(app, new EMMessage(EMMessage.ChatType.Chat, "13800000002", TEL, "你好"));
		ShadowLooper.idleMainLooper();
		EMChatManager.getInstance().deliver(app, new EMMessage(EMMessage.ChatType.GroupChat, "13800000003", "g1", "大家好"));
		ShadowLooper.idleMainLooper();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
		// Reaches the conversation list by position, as the first child of the fragment
		// container's first child, so any change to that layout breaks these casts.
		ListView chats = (ListView) ((ViewGroup) ((ViewGroup) history.findViewById(R.id.fragment_container)).getChildAt(0)).getChildAt(0);
		assertTrue(row(chats, 0).toString().contains("你好"));

		// click idles the main looper, so the tab switch has run before the selection checks.
		click(history, R.id.btn_group);
		assertTrue(history.findViewById(R.id.btn_group).isSelected());
		assertFalse(history.findViewById(R.id.btn_chat).isSelected());
		ListView groups = (ListView) history.findViewById(R.id.lv_groups);
		assertTrue(row(groups, 0).toString().contains("g1"));
	}

	@Test
	public void sharesShowWhatIsSharedAndWhere() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareUtil.showShare(activity, "内容", null, "http://127.0.0.1/a.png", "http://127.0.0.1/x");
		String any = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The dialog message must hold the app name, the shared content and the label for any
		// platform, all three at once.
		assertTrue(any, any.contains(activity.getString(R.string.app_name)) && any.contains("内容") && any.contains("任意平台"));
		ShareUtil.shareQQ(activity, null, "标题", null, null);
		String qq = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// This call passes null for the image, so the image URL from the previous share must not
		// appear in this message.
		assertTrue(qq, qq.contains("标题") && qq.contains(QQ.NAME) && !qq.contains("a.png"));
	}

	@Test
	public void thirdPartySignInIsNotAvailableHere() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Object[] called = new Object[1];
		// The listener's only effect is to set called[0], so a null after idling the looper shows
		// that no callback arrived on the main thread.
		new ShareUtil(activity).authoriztion(QQ.NAME, (platform, action, info) -> called[0] = platform);
		ShadowLooper.idleMainLooper();
		assertNull(called[0]);
	}
}
