package com.welrovel.zicpix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facebook.AccessToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		PhoneBook.numbers.clear();
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@After
	public void stopServer() {
		try {
			if (controller != null) {
				controller.pause().stop().destroy();
			}
		} finally {
			server.stop();
		}
	}

	protected MainActivity startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	/** Starts the activity that the app started last, as the system would; the old one goes. */
	protected MainActivity restart() {
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		return controller.get();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	/** Stores a signed-in account in MyPref as the app does; flags are "true"/"false" strings. */
	protected static void signedIn(JSONObject user, String isVerified, String isRead) throws Exception {
		prefs().edit().putString("uid", user.get("uid").toString()).putString("token", user.getString("token"))
				.putString("is_fb", "false").putString("is_verified", isVerified).putString("is_read", isRead).commit();
	}

	/** Ann signs up on the server; the app starts with her account and the given flags stored. */
	protected void startAsAnn(String isVerified, String isRead) throws Exception {
		signedIn(post("register_email", "email", "ann@example.com", "name", "Ann", "password", "pw"), isVerified, isRead);
		startApp();
	}

	/** Bob is verified and in Ann's phone book; Ann's app starts at the camera with him synced. */
	protected JSONObject startWithBob(String phoneBookEntry) throws Exception {
		JSONObject bob = verifiedUser("Bob", "852", "91234567");
		PhoneBook.numbers.add(phoneBookEntry);
		startAsAnn("true", "true");
		waitFor(() -> prefs().getString("is_sync", "").equals("true"));
		return bob;
	}

	/** Posts a form to the server stand-in, as another user's app would. */
	protected static JSONObject post(String endpoint, String... fields) throws Exception {
		return new JSONObject(new String(download(endpoint, fields), StandardCharsets.UTF_8));
	}

	/** Posts a form to the server stand-in and gives back what it answers. */
	protected static byte[] download(String endpoint, String... fields) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ZicpixApplication.getUrl() + endpoint).openConnection();
		connection.setDoOutput(true);
		StringBuilder form = new StringBuilder("key=" + ZicpixApplication.getKey());
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Signs up a user on the server and verifies the number dial code + mobile. */
	protected JSONObject verifiedUser(String name, String dialCode, String mobile) throws Exception {
		JSONObject user = post("register_email", "email", name + "@example.com", "name", name, "password", "pw");
		String uid = user.get("uid").toString();
		String token = user.getString("token");
		post("register_mobile", "uid", uid, "token", token, "dial_code", dialCode, "mobile", mobile);
		post("register_verify", "uid", uid, "token", token, "code", server.codeFor(dialCode + mobile));
		return user;
	}

	/** The phone's contacts, as the host's contacts provider gives them. */
	public static class PhoneBook extends ContentProvider {
		static final List<String> numbers = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String number : numbers) {
				cursor.addRow(new Object[] { "Friend " + number, number });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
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
