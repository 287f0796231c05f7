/*
 * Opens the event, offer and member detail screens directly with their id extras after
 * ListsTest.signIn, and waits for the back end's answers to fill their views. The cases covered
 * are an unknown id, where an error toast appears and taps do nothing, an HTML image fetched into
 * an ImageSpan, and a member's call, chat and follow actions. The follow case includes the server
 * refusing a second follow once the local cache no longer knows about the first. The last case is
 * one's own detail, where follow and chat are unavailable.
 */
package net.quanotec.app.leshan;

import static net.quanotec.app.leshan.ListsTest.assertCall;
import static net.quanotec.app.leshan.ListsTest.signIn;
import static net.quanotec.app.leshan.ListsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chatuidemo.activity.ChatActivity;

import net.quanotec.app.leshan.activity.ActiveDetailActivity;
import net.quanotec.app.leshan.activity.ContactsDetailActivity;
import net.quanotec.app.leshan.activity.ProcessDetailActivity;
import net.quanotec.app.leshan.common.Constants;

/** Detail screens opened by their id extras (the lists' test opens them from rows). */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppTestBase {

	/**
	 * Reads a TextView's text by id. It throws a ClassCastException if the id names another kind
	 * of view.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eventAndOfferOpenByIdExtra() {
		signIn(TEL, PASSWORD);
		ActiveDetailActivity active = start(ActiveDetailActivity.class, new Intent().putExtra("activeId", 3));
		// The title is filled by a network callback, so the test polls for it and only then reads
		// the date shown under it.
		waitUntil(() -> text(active, R.id.tv_active_title).equals("乐山楼市走势交流会"));
		assertEquals("时间：2026.03.15", text(active, R.id.tv_date));
		ProcessDetailActivity offer = start(ProcessDetailActivity.class, new Intent().putExtra("couponId", 4));
		waitUntil(() -> text(offer, R.id.tv_process_title).equals("汽车保养立减200元"));
		assertEquals("不与其他优惠同享", text(offer, R.id.tv_sale_tip));
	}

	@Test
	public void tapsBeforeAnUnknownIdHasLoadedDoNothing() {
		signIn(TEL, PASSWORD);
		// Taking the toast count before the screens start lets the wait expect exactly two new
		// toasts, one per screen, whatever was shown earlier.
		int shown = ShadowToast.shownToastCount();
		ActiveDetailActivity active = start(ActiveDetailActivity.class, new Intent().putExtra("activeId", 999));
		ContactsDetailActivity member = start(ContactsDetailActivity.class, new Intent().putExtra("userId", 999));
		waitUntil(() -> ShadowToast.shownToastCount() == shown + 2);   // both refused
		// The taps come after both refusals, so no loaded data sits behind either view, and the
		// null checks show neither tap started an activity.
		active.findViewById(R.id.tv_get_ticket).performClick();
		member.findViewById(R.id.tv_detail_name).performClick();
		assertNull(shadowOf(active).getNextStartedActivity());
		assertNull(shadowOf(member).getNextStartedActivity());
	}

	@Test
	public void htmlImagesAreFetchedIntoTheText() {
		signIn(TEL, PASSWORD);
		ProcessDetailActivity offer = start(ProcessDetailActivity.class, new Intent().putExtra("couponId", 1));
		waitUntil(() -> {
			CharSequence combo = ((TextView) offer.findViewById(R.id.tv_combo_detail)).getText();
			ImageSpan[] images = ((Spanned) combo).getSpans(0, combo.length(), ImageSpan.class);
			// The text must hold exactly one ImageSpan, and a width of 64 tells the fetched image
			// apart from the placeholder, which HelpersTest shows as 96 by 72.
			return images.length == 1 && images[0].getDrawable().getBounds().width() == 64;   // c1.png, not the placeholder
		});
	}

	@Test
	public void memberByIdFollowsCallsAndChats() {
		// Uses the other member because following changes what the back end keeps for that member.
		signIn(ListsTest.OTHER_TEL, ListsTest.OTHER_PASSWORD);
		ContactsDetailActivity detail = start(ContactsDetailActivity.class, new Intent().putExtra("userId", 4));
		waitUntil(() -> text(detail, R.id.tv_name).equals("赵敏"));
		assertCall(Constants.DEFAULT_TEL, tap(detail, detail.findViewById(R.id.iv_call)));   // telStatus 1
		Intent chat = tap(detail, detail.findViewById(R.id.tv_detail_name));
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is keyed by the member's phone number, not by the numeric id 4 used to open the
		// detail.
		assertEquals("13800000004", chat.getStringExtra("userId"));

		detail.findViewById(R.id.tv_attention).performClick();
		waitUntil(() -> text(detail, R.id.tv_attention).equals("已关注"));
		assertFalse(detail.findViewById(R.id.tv_attention).isEnabled());
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		Constants.CACHES.MY_USER_MAP.clear();   // as after a new start: the server still knows
		ContactsDetailActivity again = start(ContactsDetailActivity.class, new Intent().putExtra("userId", 4));
		waitUntil(() -> text(again, R.id.tv_name).equals("赵敏"));
		again.findViewById(R.id.tv_attention).performClick();
		// The second follow reaches the server, which refuses it with code 1008. The toast shows
		// the message mapped to that code, and the label stays unfollowed.
		String twice = Constants.ERROR.ERROR_MAP.get(Constants.ERRORCODE.CODE_1008);
		waitUntil(() -> twice.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", text(again, R.id.tv_attention));
	}

	@Test
	public void ownDetailHidesFollowAndRefusesChat() {
		signIn(TEL, PASSWORD);
		ContactsDetailActivity self = start(ContactsDetailActivity.class, new Intent().putExtra("userId", 1));
		waitUntil(() -> text(self, R.id.tv_name).equals("张明"));
		// On one's own detail the follow button is gone, and tapping the name shows a refusal
		// toast instead of opening a chat.
		assertEquals(View.GONE, self.findViewById(R.id.tv_attention).getVisibility());
		self.findViewById(R.id.tv_detail_name).performClick();
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(self).getNextStartedActivity());
	}
}
