/*
 * Exercises the main screen's five lists, covering events, offers, projects, members and opinions.
 * It runs them against the back end that AppTestBase starts, using the same taps and drags a user
 * makes. Static helpers sign in through the launch and login screens, switch tabs and wait for a
 * page, count and build rows, find views on a list's own page, and simulate a pull; DetailsTest
 * and HelpersTest reuse them. The tests check paging, refresh, the industry tabs and the filter
 * popup, search, calls, chats, event sign-up, and detail screens opened from rows.
 */
package net.quanotec.app.leshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chatuidemo.activity.ChatActivity;

import net.quanotec.app.leshan.activity.ActiveDetailActivity;
import net.quanotec.app.leshan.activity.ContactsDetailActivity;
import net.quanotec.app.leshan.activity.LoginActivity;
import net.quanotec.app.leshan.activity.MainActivity;
import net.quanotec.app.leshan.activity.PointDetailActivity;
import net.quanotec.app.leshan.activity.ProcessDetailActivity;
import net.quanotec.app.leshan.activity.ProjectDetailActivity;
import net.quanotec.app.leshan.activity.StartActivity;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Category;

/** The five lists of the main screen against the back-end stand-in, and their rows' actions. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

	/** A member nobody else signs in as, for the tests that change what the back-end keeps. */
	static final String OTHER_TEL = "13800000012", OTHER_PASSWORD = "223344";

	/** Launch (loads the industries), log in as the member, then the main screen. */
	static MainActivity signIn(String tel, String password) {
		// Clearing the category cache means the wait below can only pass once StartActivity has
		// loaded the industries again, not on a list left by an earlier test.
		Constants.CACHES.CATEGORY_LIST.clear();
		// The intent StartActivity sends is used to start LoginActivity, just as Android would
		// start it.
		LoginActivity login = start(LoginActivity.class, nextStarted(start(StartActivity.class)));
		waitUntil(() -> Constants.CACHES.CATEGORY_LIST.size() == 20);
		((EditText) login.findViewById(R.id.et_phone)).setText(tel);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login, R.id.btn_login);
		return start(MainActivity.class, nextStarted(login));
	}

	/** Shows the main screen's page of the tab and waits for its list's first page. */
	static ListView page(MainActivity main, int tab, int list, int rows) {
		click(main, tab);
		ListView lv = (ListView) main.findViewById(list);
		// Waits for an exact count of data rows, so a page that is still loading or a stale page
		// fails the wait.
		waitUntil(() -> rows(lv) == rows);
		return lv;
	}

	static int rows(ListView lv) {
		// The pull list adds a header and a footer, which are subtracted here so only data rows
		// are counted.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The view the list's adapter makes for item i. */
	static View row(ListView lv, int i) {
		// Adds the header count so that i is the data index. Index 0 is therefore the first item,
		// not the header.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A view of the list's own page (each page has its tabs with the same ids). */
	static View onPage(ListView lv, int id) {
		// Every page reuses the same tab ids, so the search starts from the list's parent rather
		// than the activity, which could find another page's view.
		return ((View) lv.getParent()).findViewById(id);
	}

	static Intent tap(Activity activity, View view) {
		// Asserts that a listener handled the click, then idles the looper so any activity start
		// has been recorded before it is read.
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper();
		return nextStarted(activity);
	}

	static void assertCall(String tel, Intent call) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	static void drag(ListView lv, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Each step pairs an action with a choice of y coordinate: index 0 picks from, 1 picks to.
		// Down lands at from, then move and up land at to, with x fixed at 20 and one timestamp
		// for all three events.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 }, { MotionEvent.ACTION_UP, 1 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, step[0], 20, step[1] == 0 ? from : to, 0);
			lv.dispatchTouchEvent(ev);
			ev.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eventsListPagesRefreshesFiltersAndActs() {
		MainActivity main = signIn(OTHER_TEL, OTHER_PASSWORD);
		// The first page has 12 rows, and the footer is the adapter's last position.
		ListView lv = page(main, R.id.tab_active, R.id.lv_active, 12);
		TextView footer = (TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		assertEquals("加载更多", footer.getText().toString());
		assertTrue(footer.performClick());
		// Load more appends a second page of 12 rows, so row 14 is the third row of that page.
		waitUntil(() -> rows(lv) == 24);
		assertEquals("企业法律风险防范讲座", text(row(lv, 14), R.id.tv_active_name));

		// A pull refresh replaces both pages with the first page again and resets the footer text.
		drag(lv, 10, 400);
		waitUntil(() -> rows(lv) == 12);
		assertEquals("加载更多", footer.getText().toString());

		int[] tabs = { R.id.tv_property, R.id.tv_financial, R.id.tv_car, R.id.tv_ad };
		String[] firsts = { "乐山楼市走势交流会", "中小企业融资对接会", "新能源汽车试驾体验日", "乐山广告创意沙龙" };
		for (int i = 0; i < tabs.length; i++) {
			onPage(lv, tabs[i]).performClick();
			// The first three industries hold 2 events each. The advertising tab fills a whole
			// page of 12, so more may come.
			int size = i < 3 ? 2 : 12;
			waitUntil(() -> rows(lv) == size);
			assertEquals(firsts[i], text(row(lv, 0), R.id.tv_active_name));
			assertTrue(onPage(lv, tabs[i]).isSelected());
		}
		footer.performClick();   // more and refresh go on within the tab's industry
		// Load more on this tab adds a single row, 13 in all. A page shorter than a full page
		// switches the footer to its no-more text.
		waitUntil(() -> rows(lv) == 13);
		assertEquals("年度广告创意颁奖礼", text(row(lv, 12), R.id.tv_active_name));
		assertEquals("没有更多了", footer.getText().toString());
		drag(lv, 10, 400);
		waitUntil(() -> rows(lv) == 12);
		assertEquals("广告摄影技巧讲堂", text(row(lv, 11), R.id.tv_active_name));

		onPage(lv, R.id.tv_filter).performClick();
		ShadowLooper.idleMainLooper();
		// The filter grid first shows 15 industries, and the more button shows all 20 cached ones.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		GridView grid = (GridView) content.findViewById(R.id.gv_industry);
		assertEquals(15, grid.getCount());
		content.findViewById(R.id.tv_more_industry).performClick();
		assertEquals(20, grid.getCount());
		for (int i : new int[] { 0, 2 }) {   // 广告, 金融
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_industry).performClick();
		}
		content.findViewById(R.id.iv_ok).performClick();
		assertFalse(popup.isShowing());
		// Confirming the popup reloads the list with the two chosen industries and clears the tab
		// selection. The wait also checks row 3 so that it does not pass on the old page.
		waitUntil(() -> rows(lv) == 12 && "个人理财与资产配置讲座".equals(text(row(lv, 3), R.id.tv_active_name)));
		assertFalse(onPage(lv, R.id.tv_ad).isSelected());
		drag(lv, 10, 400);   // a refresh keeps the popup's filter
		waitUntil(() -> rows(lv) == 12);
		assertEquals("个人理财与资产配置讲座", text(row(lv, 3), R.id.tv_active_name));
		// The selected flags in the cached categories are cleared after the filter is applied.
		// Reopening the popup and confirming with nothing chosen therefore leaves the 12 rows as
		// they are.
		waitUntil(() -> Constants.CACHES.CATEGORY_LIST.stream().noneMatch(Category::isSelected));
		onPage(lv, R.id.tv_more).performClick();
		ShadowLooper.idleMainLooper();
		content.findViewById(R.id.iv_ok).performClick();   // nothing chosen: nothing changes
		assertEquals(12, rows(lv));

		View first = row(lv, 0);
		// The ticket button dials the event's phone number.
		assertCall("13912345678", tap(main, first.findViewById(R.id.tv_get_ticket)));
		first.findViewById(R.id.tv_apply).performClick();
		// The sign-up answer arrives through a callback. The row is rebuilt from the adapter so
		// the check sees the new label and the disabled state.
		waitUntil(() -> "已报名".equals(text(row(lv, 0), R.id.tv_apply)));
		assertFalse(row(lv, 0).findViewById(R.id.tv_apply).isEnabled());
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		Constants.CACHES.MY_ACTIVE_MAP.clear();   // as after a new start: the server still knows
		row(lv, 0).findViewById(R.id.tv_apply).performClick();
		// The server refuses a second sign-up with code 1010. The toast shows the message mapped
		// to that code, and the label goes back to its sign-up text.
		String twice = Constants.ERROR.ERROR_MAP.get(Constants.ERRORCODE.CODE_1010);
		waitUntil(() -> twice.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我要报名", text(row(lv, 0), R.id.tv_apply));

		// Tapping a row records the detail intent, which is then used to start the event detail as
		// Android would.
		Intent detail = tap(main, row(lv, 1));
		ActiveDetailActivity active = start(ActiveDetailActivity.class, detail);
		assertEquals("品牌传播与新媒体投放分享会", text(active.getWindow().getDecorView(), R.id.tv_active_title));
	}

	@Test
	public void offersListShowsFirstPageTabCallAndDetail() {
		MainActivity main = signIn(TEL, PASSWORD);
		ListView lv = page(main, R.id.tab_process, R.id.lv_process, 6);
		assertCall("13912340101", tap(main, row(lv, 0).findViewById(R.id.tv_get_ticket)));
		onPage(lv, R.id.tv_financial).performClick();
		waitUntil(() -> rows(lv) == 1);
		drag(lv, 10, 400);   // a refresh keeps the tab's industry
		waitUntil(() -> rows(lv) == 1);
		// After the refresh, the one offer in the financial tab is still the one shown, and its
		// detail repeats its title and name.
		assertEquals("理财咨询体验券", text(row(lv, 0), R.id.tv_process_name));
		ProcessDetailActivity detail = start(ProcessDetailActivity.class, tap(main, row(lv, 0)));
		assertEquals("理财咨询体验券", text(detail.getWindow().getDecorView(), R.id.tv_process_title));
		assertEquals("理财咨询", text(detail.getWindow().getDecorView(), R.id.tv_detail_name));
	}

	@Test
	public void projectsListShowsFirstPageTabCallAndDetail() {
		MainActivity main = signIn(TEL, PASSWORD);
		ListView lv = page(main, R.id.tab_project, R.id.lv_product, 6);
		// In the project detail, the call button dials a different number from the one on the list
		// row.
		assertCall("15012340201", tap(main, row(lv, 0).findViewById(R.id.iv_call)));
		onPage(lv, R.id.tv_property).performClick();
		waitUntil(() -> rows(lv) == 1);
		drag(lv, 10, 400);   // a refresh keeps the tab's industry
		waitUntil(() -> rows(lv) == 1);
		ProjectDetailActivity detail = start(ProjectDetailActivity.class, tap(main, row(lv, 0)));
		assertEquals("旧城改造合作开发", text(detail.getWindow().getDecorView(), R.id.tv_project_title));
		assertCall("15012340202", tap(detail, detail.findViewById(R.id.iv_call)));
	}

	@Test
	public void membersListSearchesCallsChatsAndOpensDetail() {
		MainActivity main = signIn(TEL, PASSWORD);
		ListView lv = page(main, R.id.tab_contacts, R.id.lv_contacts, 12);
		assertCall(TEL, tap(main, row(lv, 0).findViewById(R.id.iv_call)));   // telStatus 0: own number
		assertCall(Constants.DEFAULT_TEL, tap(main, row(lv, 1).findViewById(R.id.iv_call)));   // 1: default
		Intent chat = tap(main, row(lv, 2).findViewById(R.id.iv_chat));
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000003", chat.getStringExtra("userId"));

		((EditText) onPage(lv, R.id.et_search)).setText("广告");
		onPage(lv, R.id.iv_search).performClick();
		// The keyword search narrows the members to 2.
		waitUntil(() -> rows(lv) == 2);
		assertEquals("马丽", text(row(lv, 1), R.id.tv_name));
		((EditText) onPage(lv, R.id.et_search)).setText("");
		onPage(lv, R.id.iv_search).performClick();
		assertEquals(2, rows(lv));
		drag(lv, 10, 400);   // an empty search kept the keyword
		waitUntil(() -> rows(lv) == 2);

		onPage(lv, R.id.tv_car).performClick();
		waitUntil(() -> rows(lv) == 1);
		drag(lv, 10, 400);   // a refresh keeps the tab's industry
		waitUntil(() -> rows(lv) == 1);
		Intent detail = tap(main, row(lv, 0));
		assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
		ContactsDetailActivity contact = start(ContactsDetailActivity.class, detail);
		assertEquals("赵敏", text(contact.getWindow().getDecorView(), R.id.tv_name));
	}

	@Test
	public void opinionsListShowsFirstPageAndOpensDetail() {
		MainActivity main = signIn(TEL, PASSWORD);
		ListView lv = page(main, R.id.tab_point, R.id.lv_standpoint, 6);
		assertEquals("02-18  08:30", text(row(lv, 0), R.id.tv_date));
		// Position 1 is passed because the list header occupies position 0, so item 0's view sits
		// at adapter position 1.
		assertTrue(lv.performItemClick(row(lv, 0), 1, 0));
		PointDetailActivity detail = start(PointDetailActivity.class, nextStarted(main));
		assertEquals("广告行业如何拥抱短视频", text(detail.getWindow().getDecorView(), R.id.tv_point_title));
		assertEquals("乐山日报", text(detail.getWindow().getDecorView(), R.id.tv_from));
	}
}
