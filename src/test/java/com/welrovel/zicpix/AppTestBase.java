package com.welrovel.zicpix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.AccessToken;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import server.ZicpixServer;

/**
 * Starts the server stand-in on the port of the server_url setting and opens MainActivity as the
 * launcher would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	protected ZicpixServer server;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		AccessToken.setCurrentAccessToken(null);
		String url = ZicpixApplication.getUrl();
		int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
		server = new ZicpixServer(port, ZicpixApplication.getKey());
		server.start();
	}

	@After
	public void stopServer() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	protected MainActivity startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as answers from the server arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected Fragment fragment(int id) {
		return controller.get().getSupportFragmentManager().findFragmentById(id);
	}

	/** The one screen of the six that shows. */
	protected int shownScreen() {
		int[] ids = { R.id.loginFragment, R.id.emailFragment, R.id.verifyFragment, R.id.mainFragment,
				R.id.settingFragment, R.id.instructionFragment };
		int shown = 0;
		for (int id : ids) {
			if (!fragment(id).isHidden()) {
				assertTrue("two screens show", shown == 0);
				shown = id;
			}
		}
		return shown;
	}

	protected View view(int id) {
		return controller.get().findViewById(id);
	}
}
