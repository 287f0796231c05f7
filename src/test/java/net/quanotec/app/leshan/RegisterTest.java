/*
 * Robolectric tests of member registration, from the launch screen through the two-step register
 * screen and back to login. In step one the member enters a phone number, asks for a code and
 * types it; step two takes the password, name, company, position, industry and a cropped avatar.
 * The tests share state through the static Constants.CACHES (CODE, CATEGORY_LIST, USER) and
 * Constants.IMAGE_PATH, which the @Before method resets. The helpers stack: toStepTwo and
 * pickAvatar drive whole steps, toastOf clicks and waits for the answering toast, and get reads
 * server URLs directly so the first test can check what was stored.
 */
package net.quanotec.app.leshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.quanotec.app.leshan.activity.LoginActivity;
import net.quanotec.app.leshan.activity.MainActivity;
import net.quanotec.app.leshan.activity.RegisterActivity;
import net.quanotec.app.leshan.activity.StartActivity;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.User;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs the app
public class RegisterTest extends AppTestBase {

	/**
	 * The first test registers this number successfully, so it must not already belong to a
	 * member; tests that need a taken number use TEL instead.
	 */
	private static final String NEW_TEL = "13712340006";

	@Before
	public void freshRegistration() {
		// pickAvatar expects the cropped avatar to be written to a file at Constants.IMAGE_PATH,
		// so external storage is reported as mounted before every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Constants.IMAGE_PATH = null;   // a new process has no avatar; finish() here destroys no earlier screen
		Constants.CACHES.CODE = null;  // only a Verify answer may let step 1 pass
	}

	@Test
	public void newMemberRegistersWithAvatarThenLogsIn() throws IOException {
		// Clearing the list means the wait below can only pass once StartActivity has loaded the
		// 20 industries again, rather than on a list left by another test; the industry spinner is
		// filled from this list.
		Constants.CACHES.CATEGORY_LIST.clear();
		StartActivity start = start(StartActivity.class);
		// Login is started from the exact intent StartActivity launched; this LoginActivity stays
		// alive under the register screen and is reused after registering.
		LoginActivity login = start(LoginActivity.class, nextStarted(start));
		waitUntil(() -> Constants.CACHES.CATEGORY_LIST.size() == 20);
		click(login, R.id.tv_register);
		RegisterActivity reg = start(RegisterActivity.class, nextStarted(login));
		assertNull(reg.findViewById(R.id.iv_right));   // no title bar, so no account button for a guest
		// toStepTwo passes step one with the code cached in Constants.CACHES.CODE by the get-code
		// answer.
		toStepTwo(reg, NEW_TEL);
		ImageView avatar = (ImageView) reg.findViewById(R.id.iv_avatar);
		pickAvatar(reg, R.id.tv_photo);
		// The avatar is displayed asynchronously, and the rounded drawable only appears once the
		// crop result has been loaded.
		waitUntil(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		fill(reg, "654321", "新会员", "新公司", "经理");
		((RadioButton) reg.findViewById(R.id.rd_no)).setChecked(true);
		Spinner industry = (Spinner) reg.findViewById(R.id.sp_industry);
		industry.setSelection(11);   // 农业: no seeded member's trade, so other tests' member lists stay as seeded
		// The shown name is read back so that the later server query filters on exactly the
		// category that was sent.
		String category = industry.getSelectedItem().toString();
		// toastOf clicks register and returns the toast it brings; success also finishes the
		// register screen and leaves the earlier login screen in front.
		assertEquals(reg.getString(R.string.register_success), toastOf(reg, R.id.btn_reg));
		assertTrue(reg.isFinishing());

		((EditText) login.findViewById(R.id.et_phone)).setText(NEW_TEL);
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		// Logging in with the number and password just registered must lead to MainActivity and
		// fill Constants.CACHES.USER.
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		User user = Constants.CACHES.USER;
		assertEquals("新会员", user.getName());
		assertEquals(1, user.getTelStatus());
		// The server is queried directly for users in that category whose key matches the company.
		// Both values are URL-encoded as UTF-8 because they are Chinese, and the body is the
		// assertion message, so a failure prints what came back.
		String members = new String(get(Constants.URL.SERVER + "?command=List&o=User&category="
				+ URLEncoder.encode(category, "UTF-8") + "&key=" + URLEncoder.encode("新公司", "UTF-8")), StandardCharsets.UTF_8);
		assertTrue(members, members.contains(NEW_TEL));
		// The avatar URL held by the logged-in user is fetched. Its 100 by 100 size matches the
		// bitmap pickAvatar returns from the crop.
		byte[] image = get(user.getAvatar());
		Bitmap served = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertEquals(100, served.getWidth());
		assertEquals(100, served.getHeight());
		// The centre pixel is checked with thresholds rather than equality with Color.RED, so a
		// re-encoded image still passes; the hex value is printed on failure.
		int pixel = served.getPixel(50, 50);   // the crop's red picture
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
	}

	/**
	 * Step one checks the phone before the code: an empty or malformed phone is refused by both
	 * buttons, even when a code is typed.
	 */
	@Test
	public void stepOneRefusesMissingOrWrongPhoneAndCode() {
		RegisterActivity reg = start(RegisterActivity.class);
		assertEquals(reg.getString(R.string.please_input_mobile), toastOf(reg, R.id.tv_get_code));
		assertEquals(reg.getString(R.string.please_input_mobile), toastOf(reg, R.id.tv_next));
		// A number of this form is refused as not a valid mobile.
		type(reg, R.id.et_phone, "2380000000");
		assertEquals(reg.getString(R.string.please_input_right_mobile), toastOf(reg, R.id.tv_get_code));
		type(reg, R.id.et_code, "123456");
		assertEquals(reg.getString(R.string.please_input_right_mobile), toastOf(reg, R.id.tv_next));
		type(reg, R.id.et_phone, NEW_TEL);
		type(reg, R.id.et_code, "");
		// With a valid phone and no code yet, next asks for the code before any code has been
		// requested.
		assertEquals(reg.getString(R.string.please_input_code), toastOf(reg, R.id.tv_next));
		assertEquals(reg.getString(R.string.code_is_send_to_your_tel), toastOf(reg, R.id.tv_get_code));
		// The typed code is guaranteed to differ from the one sent: if 000000 was sent the test
		// types 111111, otherwise 000000.
		type(reg, R.id.et_code, Constants.CACHES.CODE.equals("000000") ? "111111" : "000000");
		assertEquals(reg.getString(R.string.wrong_code), toastOf(reg, R.id.tv_next));
		// A wrong code keeps the screen on step one, so step two's register button stays hidden.
		assertFalse(reg.findViewById(R.id.btn_reg).isShown());
	}

	@Test
	public void stepTwoRefusesEachMissingFieldThenTakenPhone() {
		// With no industries cached, the register screen has nothing to select, and register
		// answers please_check_industry.
		Constants.CACHES.CATEGORY_LIST.clear();
		RegisterActivity bare = start(RegisterActivity.class);
		toStepTwo(bare, TEL);
		assertEquals(bare.getString(R.string.please_check_industry), toastOf(bare, R.id.btn_reg));

		// Launching StartActivity loads the industries; a fresh register screen is then needed to
		// show them.
		start(StartActivity.class);
		waitUntil(() -> Constants.CACHES.CATEGORY_LIST.size() == 20);
		RegisterActivity reg = start(RegisterActivity.class);
		toStepTwo(reg, TEL);
		// One click on an empty form raises five toasts, one for each missing field, so the count
		// is compared here instead of using toastOf, which returns only the latest toast.
		int shown = ShadowToast.shownToastCount();
		click(reg, R.id.btn_reg);
		assertEquals(shown + 5, ShadowToast.shownToastCount());
		for (int message : new int[] {R.string.please_input_password, R.string.please_input_name,
				R.string.please_input_company, R.string.please_input_position, R.string.please_input_avatar}) {
			assertTrue(reg.getString(message), ShadowToast.showedToast(reg.getString(message)));
		}
		fill(reg, "12345", "张三", "某公司", "经理");
		pickAvatar(reg, R.id.tv_camera);
		// With every field and an avatar present, a five-character password is the only remaining
		// fault.
		assertEquals(reg.getString(R.string.password_not_less_six), toastOf(reg, R.id.btn_reg));
		type(reg, R.id.et_password, PASSWORD);
		// TEL belongs to an existing member, so the server answers with error 1005, and the text
		// comes from ERROR_MAP. The screen stays open and keeps what was typed.
		assertEquals(Constants.ERROR.ERROR_MAP.get(1005), toastOf(reg, R.id.btn_reg));
		assertFalse(reg.isFinishing());
		assertEquals("张三", ((EditText) reg.findViewById(R.id.et_name)).getText().toString());

		// Cancel returns from step two to step one.
		click(reg, R.id.btn_cancel);
		assertTrue(reg.findViewById(R.id.tv_next).isShown());
		assertFalse(reg.findViewById(R.id.btn_reg).isShown());
	}

	@Test
	public void recreatedScreenKeepsOneOfEachStep() {
		// The screen is set up and then recreated as on a configuration change. The container must
		// still hold exactly two children, one per step, not a second set, and step one must still
		// lead to step two.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
		assertEquals(2, ((ViewGroup) reg.findViewById(R.id.rl_container)).getChildCount());
		toStepTwo(reg, NEW_TEL);
	}

	/** Step 1 as the user goes through it: asks for the code, types the one sent, goes on. */
	private static void toStepTwo(RegisterActivity reg, String tel) {
		type(reg, R.id.et_phone, tel);
		assertEquals(reg.getString(R.string.code_is_send_to_your_tel), toastOf(reg, R.id.tv_get_code));
		assertTrue(reg.findViewById(R.id.et_phone).getWidth() > reg.getWindow().getDecorView().getWidth() / 2);   // a step fills the screen
		// The code was cached by the get-code answer just checked.
		type(reg, R.id.et_code, Constants.CACHES.CODE);
		click(reg, R.id.tv_next);
		// Step one's next button is hidden and step two's register button is shown, so the steps
		// swap visibility inside the one container.
		assertFalse(reg.findViewById(R.id.tv_next).isShown());
		assertTrue(reg.findViewById(R.id.btn_reg).isShown());
	}

	/** Takes an avatar through the popup, answering as Android would: the source's result, then the crop's bitmap. */
	private static void pickAvatar(RegisterActivity reg, int source) {
		click(reg, R.id.iv_avatar);
		// The avatar popup is not a view of the activity, so it is found as the application's
		// latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(source).performClick());
		Intent asked = shadowOf(reg).getNextStartedActivity();
		boolean camera = source == R.id.tv_camera;
		// For the camera, the photo's Uri is the one the app put in EXTRA_OUTPUT. For the gallery,
		// the test chooses the picked item's Uri itself.
		Uri photo = camera ? (Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/external/images/media/7");
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		assertEquals(camera ? null : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.getData());   // the user's photos
		// A camera result carries no data intent, since the photo went to EXTRA_OUTPUT, while a
		// gallery result carries the picked Uri.
		shadowOf(reg).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(photo));
		Intent crop = shadowOf(reg).getNextStartedActivity();
		// Either source must lead to a crop request on that same Uri.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		// The crop answers with a 100 by 100 solid red bitmap in the "data" extra; the first test
		// later expects this size and colour from the server.
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(reg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// After the crop, the popup must be closed and the avatar file must be non-empty.
		assertFalse(popup.isShowing());
		assertTrue(new File(Constants.IMAGE_PATH).length() > 0);
	}

	/** Clicks the view and returns the text of the toast it brings, waiting for the stand-in's answer if needed. */
	private static String toastOf(Activity activity, int id) {
		// The count is taken before the click, so only a new toast ends the wait, even one whose
		// text matches an earlier toast.
		int shown = ShadowToast.shownToastCount();
		click(activity, id);
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void fill(Activity activity, String password, String name, String company, String job) {
		type(activity, R.id.et_password, password);
		type(activity, R.id.et_name, name);
		type(activity, R.id.et_companey, company);
		type(activity, R.id.et_position, job);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static byte[] get(String url) throws IOException {
		// Try-with-resources closes the stream, and the whole response body is returned as bytes.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
