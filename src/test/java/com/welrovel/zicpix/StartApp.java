package com.welrovel.zicpix;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's command that starts the app under Robolectric, its host here, with
 * the server stand-in, prints the screen that shows and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = startApp();
		String[] names = { "SPLASH", "EMAIL", "VERIFY", "MAIN", "SETTINGS", "INSTRUCTION" };
		int[] ids = { R.id.loginFragment, R.id.emailFragment, R.id.verifyFragment, R.id.mainFragment,
				R.id.settingFragment, R.id.instructionFragment };
		int shown = shownScreen();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == shown) System.out.println("ZicPix shows " + names[i]);
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(picture));
		File file = new File("target/zicpix-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture saved as " + file.getAbsolutePath());
	}
}
