/*
 * Covers signing in and the main screen. A full login through LoginActivity saves the user and
 * logs into chat, then each tab loads its list, and the account, chat and exit entry points are
 * checked. Other tests cover a saved user skipping the login form, the toast for each rejected
 * input or server refusal, and a detail screen with nobody signed in, which sends the user to
 * login. signIn here starts LoginActivity directly, unlike ListsTest.signIn, and ChatShareTest
 * uses it.
 */
package net.quanotec.app.leshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;

import net.quanotec.app.leshan.activity.AccountInfoActivity;
import net.quanotec.app.leshan.activity.ActiveDetailActivity;
import net.quanotec.app.leshan.activity.ChatHistoryActivity;
import net.quanotec.app.leshan.activity.LoginActivity;
import net.quanotec.app.leshan.activity.MainActivity;
import net.quanotec.app.leshan.activity.StartActivity;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.SharedPreUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest extends AppTestBase {

	/** Types phone and password on the login screen and taps login. */
	static void typeLogin(LoginActivity login, String tel, String password) {
		((EditText) login.findViewById(R.id.et_phone)).setText(tel);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// click idles the looper, so input checks show their toast at once, while server answers
		// need a later waitUntil.
		click(login, R.id.btn_login);
	}

	/** Signs in through the login screen as a user would and returns the main screen. */
	static MainActivity signIn() {
		LoginActivity login = start(LoginActivity.class);
		typeLogin(login, TEL, PASSWORD);
		// The login screen starts the main screen only when the server accepts. Its intent is
		// checked and then used to start MainActivity.
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return start(MainActivity.class, main);
	}

	/**
	 * Counts data rows only, leaving out the header and footer views the list adds.
	 */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void memberLogsInAndUsesTheMainScreen() {
		MainActivity main = signIn();
		// Login stores the user in shared preferences under the class's simple name, the same key
		// resetSession deletes before each test.
		User saved = (User) SharedPreUtil.getInstance().get(User.class.getSimpleName());
		assertEquals("张明", saved.getName());
		// The chat manager is logged in with the member's phone number.
		assertEquals(TEL, EMChatManager.getInstance().getCurrentUser());

		int[] tabs = { R.id.tab_active, R.id.tab_process, R.id.tab_project, R.id.tab_contacts, R.id.tab_point };
		int[] lists = { R.id.lv_active, R.id.lv_process, R.id.lv_product, R.id.lv_contacts, R.id.lv_standpoint };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertTrue(main.findViewById(tabs[i]).isSelected());
			ListView list = (ListView) main.findViewById(lists[i]);
			// Each tab only needs its list to show at least one row once the network answer has
			// arrived.
			waitUntil(() -> rows(list) > 0);
		}

		click(main, R.id.tab_active);
		// The account button is not part of the list, so it is looked up from the list's root
		// view.
		main.findViewById(R.id.lv_active).getRootView().findViewById(R.id.iv_right).performClick();
		Intent account = nextStarted(main);
		AccountInfoActivity info = start(AccountInfoActivity.class, account);
		assertEquals("张明", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(TEL, ((TextView) info.findViewById(R.id.tv_tel)).getText().toString());

		click(main, R.id.tv_chat);
		assertEquals(ChatHistoryActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// Pressing back asks for confirmation in a dialog instead of leaving at once.
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.sure_exit), shadowOf(exit).getMessage().toString());
	}

	@Test
	public void savedMemberGoesStraightToTheMainScreen() {
		signIn();
		// Only the in-memory user is cleared, so the login screen must read the saved preferences
		// to go straight on to the main screen and finish itself.
		Constants.CACHES.USER = null;
		StartActivity start = start(StartActivity.class);
		LoginActivity login = start(LoginActivity.class, nextStarted(start));
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusalsShowTheirMessages() {
		LoginActivity login = start(LoginActivity.class);
		// Each input check shows its toast at once, in this order: empty phone, malformed phone,
		// empty password.
		typeLogin(login, "", PASSWORD);
		assertEquals(login.getString(R.string.please_input_mobile), ShadowToast.getTextOfLatestToast());
		typeLogin(login, "12345", PASSWORD);
		assertEquals(login.getString(R.string.please_input_right_mobile), ShadowToast.getTextOfLatestToast());
		typeLogin(login, TEL, "");
		assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
		// A wrong password yields code 1007 and an unknown number 1001. Each toast shows the
		// message mapped to its code.
		typeLogin(login, TEL, "wrong-password");
		waitUntil(() -> Constants.ERROR.ERROR_MAP.get(Constants.ERRORCODE.CODE_1007).equals(ShadowToast.getTextOfLatestToast()));
		typeLogin(login, "13999999999", PASSWORD);
		waitUntil(() -> Constants.ERROR.ERROR_MAP.get(Constants.ERRORCODE.CODE_1001).equals(ShadowToast.getTextOfLatestToast()));
		// After every refusal, no main screen was started and no user was cached.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals(null, Constants.CACHES.USER);
	}

	@Test
	public void detailWithNobodySignedInLeadsToLogin() {
		// resetSession cleared the user, so the detail screen shows the login-timeout dialog, and
		// its positive button opens LoginActivity.
		ActiveDetailActivity detail = start(ActiveDetailActivity.class, new Intent().putExtra("activeId", 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(detail.getString(R.string.Login_timeout_info), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}
}
