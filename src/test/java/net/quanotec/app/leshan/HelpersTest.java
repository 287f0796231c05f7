/*
 * Tests the app's helper classes on their own, with no signed-in session or back end. The class
 * does not extend AppTestBase. The tests cover HTML image extraction by regex, the empty-text and
 * mobile-number checks, and server dates read by JsonDecoder and formatted by DateUtil. They also
 * cover RTPullListView's load-more and pull-to-refresh states, ImageGetter's lookup in the image
 * loader's disk cache with a placeholder fallback, and the texts and button callbacks of the
 * two-button EmptyDialog.
 */
package net.quanotec.app.leshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.dialog.EmptyDialog;
import net.quanotec.app.leshan.entity.Active;
import net.quanotec.app.leshan.utils.DateUtil;
import net.quanotec.app.leshan.utils.ImageGetter;
import net.quanotec.app.leshan.utils.JsonDecoder;
import net.quanotec.app.leshan.utils.Regex;
import net.quanotec.app.leshan.utils.VerifyUtils;
import net.quanotec.app.leshan.view.RTPullListView;

/** The helpers' own rules. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void regexFindsImageSourcesStylesAndHeights() {
		// The sample mixes an upper-case IMG tag, double-quoted, single-quoted and unquoted
		// attributes, and an img tag without src. getImage returns the first src, and getImages
		// skips the tag that has none.
		String html = "<p>x</p><IMG style=\"width:20px;\" src=\"a.png\" height=\"120\"><img src='b.jpg' alt=b><img alt=none>";
		assertEquals("a.png", Regex.getImage(html));
		assertNull(Regex.getImage("<p><img alt=none></p>"));
		assertEquals(Arrays.asList("a.png", "b.jpg"), Regex.getImages(html));
		assertEquals(Arrays.asList("style=\"width:20px;\""), Regex.getImageStyles(html));
		// Only the quoted height="120" is returned; the unquoted height=80 in the appended tag is
		// not matched.
		assertEquals(Arrays.asList("height=\"120\""), Regex.getImageHeight(html + "<img height=80 src=c.png>"));

		// Regex.main prints to System.out. The stream is swapped for a buffer and restored in
		// finally, so a failure cannot leave later tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Regex.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("http://img1.gtimg.com/digi/pics/hv1/201/76/1079/70181556.jpg", printed.toString().trim());
	}

	@Test
	public void verifyUtilsTellsEmptyTextAndMobileNumbers() {
		assertTrue(VerifyUtils.isEmpty(null));
		// A string of only whitespace counts as empty, while one visible character makes it
		// non-empty.
		assertTrue(VerifyUtils.isEmpty(" \t"));
		assertFalse(VerifyUtils.isEmpty(" a"));
		// Eleven digits starting with 13 or 19 pass. A number starting with 12 fails, as do ten or
		// twelve digits and null.
		assertTrue(VerifyUtils.isMobileNo("13800000001"));
		assertTrue(VerifyUtils.isMobileNo("19912345678"));
		assertFalse(VerifyUtils.isMobileNo("12800000001"));
		assertFalse(VerifyUtils.isMobileNo("1380000000"));
		assertFalse(VerifyUtils.isMobileNo("138000000011"));
		assertFalse(VerifyUtils.isMobileNo(null));
	}

	@Test
	public void serverDatesAreReadAndShownInTheirPatterns() {
		// The server's time text, formatted as year-month-day then hours-minutes-seconds, is
		// parsed into the Active's date. Serializing writes it back in the same pattern, and a
		// null date formats as the empty string.
		Active active = JsonDecoder.jsonToObject("{\"id\":1,\"time\":\"2026-03-06 14:05:00\"}", Active.class);
		assertEquals("2026.03.06", DateUtil.format(active.getTime(), "yyyy.MM.dd"));
		assertEquals("03-06  14:05", DateUtil.format(active.getTime(), "MM-dd  HH:mm"));
		assertTrue(JsonDecoder.objectToJson(active).contains("\"2026-03-06 14:05:00\""));
		assertEquals("", DateUtil.format(null, "yyyy"));
	}

	@Test
	public void pullListLoadsOnceAtATimeAndTellsWhetherMoreMayCome() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RTPullListView lv = new RTPullListView(activity);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		// The one-element arrays serve as counters that the listener lambdas can change.
		int[] more = new int[1], refresh = new int[1];
		lv.setOnGetMoreListener(() -> more[0]++);
		lv.setOnRefreshListener(() -> refresh[0]++);
		// With an empty data adapter, position 0 is the header, whose first child is the header
		// text, and position 1 is the footer.
		TextView header = (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
		TextView footer = (TextView) lv.getAdapter().getView(1, null, lv);

		footer.performClick();
		// The second click comes while the first load is still running and is ignored, so the
		// count stays 1.
		footer.performClick();
		assertEquals(1, more[0]);
		assertEquals("正在加载…", footer.getText().toString());
		// A result of a full page means more may come. One row fewer marks the last page, after
		// which footer clicks are ignored.
		lv.setResultSize(Constants.PAGE_SIZE);
		lv.sendHandle();
		assertEquals("加载更多", footer.getText().toString());
		lv.setResultSize(Constants.PAGE_SIZE - 1);
		lv.sendHandle();
		assertEquals("没有更多了", footer.getText().toString());
		footer.performClick();
		assertEquals(1, more[0]);

		// A 30-pixel pull does not refresh and leaves the header hidden. Of the two long pulls,
		// the second comes during the refresh and adds no count.
		ListsTest.drag(lv, 10, 40);
		assertEquals(0, refresh[0]);
		assertEquals(View.GONE, header.getVisibility());
		ListsTest.drag(lv, 10, 400);
		ListsTest.drag(lv, 10, 400);
		assertEquals(1, refresh[0]);
		assertEquals("正在刷新…", header.getText().toString());
		lv.sendHandle();
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void htmlImagesComeFromTheDiskCacheElseThePlaceholder() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageGetter getter = new ImageGetter(activity, null);
		// Nothing is cached for this address, so getDrawable returns the placeholder with bounds
		// of 96 by 72.
		Drawable placeholder = getter.getDrawable("http://127.0.0.1:9/none.png");
		assertEquals(96, placeholder.getBounds().width());
		assertEquals(72, placeholder.getBounds().height());

		String url = "http://127.0.0.1:9/cached.png";
		// Writing a 7 by 5 PNG into the file the disk cache maps to this URL makes getDrawable
		// return that image at its own size.
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);
		Drawable cached = getter.getDrawable(url);
		assertEquals(7, cached.getBounds().width());
		assertEquals(5, cached.getBounds().height());
	}

	@Test
	public void twoButtonDialogShowsItsTextsAndCallsItsButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder calls = new StringBuilder();
		// Constructing the dialog shows it. ok dismisses the dialog and no leaves it open, which
		// the isShowing checks confirm.
		new EmptyDialog(activity, R.layout.dialog_two_button, "提示", "确定要退出吗？", "确定", "取消") {
			@Override
			public void ok() {
				calls.append("ok ");
				dismiss();
			}

			@Override
			public void no() {
				calls.append("no ");
			}
		};
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		// The constructor takes the ok text before the no text, so tv_ok shows the fifth argument
		// and tv_no the sixth.
		String[] texts = { "提示", "确定要退出吗？", "取消", "确定" };
		int[] ids = { R.id.tv_title, R.id.tv_message, R.id.tv_no, R.id.tv_ok };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) shown.findViewById(ids[i])).getText().toString());
		}
		shown.findViewById(R.id.tv_no).performClick();
		assertTrue(shown.isShowing());
		shown.findViewById(R.id.tv_ok).performClick();
		assertFalse(shown.isShowing());
		assertEquals("no ok ", calls.toString());
	}
}
