/*
 * Drives the app under Robolectric with native graphics through the launcher, login and main
 * screens, saving a screenshot of each step. Each screen is started from the intent the previous
 * one fired. The login form is filled and submitted, and the main screen is captured only after
 * its activity list holds more than two items. The start, nextStarted, click and waitUntil helpers
 * and the credentials come from AppTestBase.
 */
package net.quanotec.app.leshan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.quanotec.app.leshan.activity.LoginActivity;
import net.quanotec.app.leshan.activity.MainActivity;
import net.quanotec.app.leshan.activity.StartActivity;
import net.quanotec.app.leshan.common.Constants;

/**
 * Starts the app in its host (the README's start command, not part of the test run): the launcher
 * screen, then login, then the main screen, each written as a PNG to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws IOException {
		System.out.println("back-end stand-in: " + Constants.URL.SERVER);
		StartActivity start = start(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shot(start, "1-start");
		// Uses the intent that StartActivity fired, so the run follows the app's own navigation.
		LoginActivity login = start(LoginActivity.class, nextStarted(start));
		shot(login, "2-login");
		((EditText) login.findViewById(R.id.et_phone)).setText(TEL);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		click(login, R.id.btn_login);
		MainActivity main = start(MainActivity.class, nextStarted(login));
		// Blocks until the list reports more than two items, so the screenshot shows loaded
		// content.
		waitUntil(() -> ((android.widget.ListView) main.findViewById(R.id.lv_active)).getCount() > 2);
		shot(main, "3-main");
	}

	static void shot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Measures and lays out at a fixed 480 by 800 pixels, so every screenshot has the same
		// size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Creates target/screens if it is missing; the PNG is written at full quality and its path
		// is printed.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
	}
}
