/*
 * Checks sign-up and the screens after it by driving the main activity and reading its shared
 * preferences and the server. signUp and type fill the email form. sendMobileNumber starts Ann
 * unverified and waits until the server holds a code for her number, which the verification tests
 * then type. Server calls finish later, so tests wait on a preference, a toast or the server
 * before asserting, then call idle so screen changes land.
 */
package com.welrovel.zicpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Email sign-up, Facebook sign-in, mobile verification, dial codes, instructions and settings. */
public class SignUpTest extends AppTestBase {

	/**
	 * The shadow's current focus is set as well, so the activity reports this field as its focused
	 * view.
	 */
	private void type(int id, String text) {
		EditText field = (EditText) view(id);
		field.setText(text);
		field.requestFocus();
		shadowOf(controller.get()).setCurrentFocus(field);
	}

	/**
	 * Starts at splash and opens the email form; pressing loginBtn sends the request, so callers
	 * wait for its effects.
	 */
	private void signUp(String name, String email, String password) {
		startApp();
		view(R.id.emailBtn).performClick();
		idle();
		type(R.id.display_name, name);
		type(R.id.email, email);
		type(R.id.password, password);
		view(R.id.loginBtn).performClick();
	}

	@Test
	public void emailSignUpStoresTheAccountAndShowsVerify() throws Exception {
		signUp("Ann", "ann@example.com", "secret");
		// Waits for a stored token, then idles so the move to the verify screen runs.
		waitFor(() -> !prefs().getString("token", "").isEmpty());
		idle();

		assertEquals(R.id.verifyFragment, shownScreen());
		assertEquals("false", prefs().getString("is_fb", ""));
		// Registering the same email and password again returns the existing account, whose uid
		// and token must match the stored ones.
		JSONObject again = post("register_email", "email", "ann@example.com", "name", "Ann", "password", "secret");
		assertEquals(again.get("uid").toString(), prefs().getString("uid", ""));
		assertEquals(again.getString("token"), prefs().getString("token", ""));
		// No log line may contain the password, the app key or the account's token.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			for (String secret : new String[] { "secret", ZicpixApplication.getKey(), again.getString("token") }) {
				assertFalse(log.msg, log.msg.contains(secret));
			}
		}
	}

	@Test
	public void emptyFieldIsNotSent() throws Exception {
		signUp("Ann", "ann@example.com", "");
		idle();

		// An empty password is caught on the device with a toast, and the form stays shown.
		assertEquals("Please check fields", ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.emailFragment, shownScreen());
		// The email is still free: nothing reached the server.
		assertTrue(post("register_email", "email", "ann@example.com", "name", "Ann", "password", "other").getBoolean("done"));
	}

	@Test
	public void knownEmailWithWrongPasswordIsRefused() throws Exception {
		// Ann already exists with password secret, so signing up with wrong is refused, and no uid
		// is stored.
		post("register_email", "email", "ann@example.com", "name", "Ann", "password", "secret");
		signUp("Ann", "ann@example.com", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("uid", ""));
		assertEquals(R.id.emailFragment, shownScreen());
	}

	@Test
	public void facebookTokenRegistersTheUserAndShowsVerify() {
		startApp();
		// Setting a current Facebook token is enough to register; is_fb becomes true and a uid is
		// stored.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "10001"));
		waitFor(() -> !prefs().getString("token", "").isEmpty());
		idle();

		assertEquals("true", prefs().getString("is_fb", ""));
		assertFalse(prefs().getString("uid", "").isEmpty());
		assertEquals(R.id.verifyFragment, shownScreen());
	}

	/** Ann, signed up but unverified, sends her number; the server makes a code for it. */
	private void sendMobileNumber() throws Exception {
		startAsAnn("", "");
		// Dial code 852 is preset, so with mobile 91234567 the server keys its code by
		// 85291234567, the dial code followed by the number.
		assertEquals("852", ((TextView) view(R.id.dialcode)).getText().toString());
		type(R.id.mobile, "91234567");
		view(R.id.sendBtn).performClick();
		waitFor(() -> server.codeFor("85291234567") != null);
	}

	@Test
	public void mobileNumberIsVerifiedWithTheServersCode() throws Exception {
		sendMobileNumber();

		type(R.id.code, server.codeFor("85291234567"));
		view(R.id.verifyBtn).performClick();
		// A right code finishes the activity and stores is_verified; after a restart the
		// instructions show.
		waitFor(() -> controller.get().isFinishing());
		assertEquals("true", prefs().getString("is_verified", ""));
		restart();
		assertEquals(R.id.instructionFragment, shownScreen());
	}

	@Test
	public void codeVerifiedOnARecreatedScreenCountsAfterLeaving() throws Exception {
		sendMobileNumber();
		// The activity is recreated between sending and verifying, then destroyed right after the
		// click. The preference is therefore awaited with no activity alive.
		controller.recreate();
		idle();

		type(R.id.code, server.codeFor("85291234567"));
		view(R.id.verifyBtn).performClick();
		controller.pause().stop().destroy();
		waitFor(() -> prefs().getString("is_verified", "").equals("true"));
		startApp();
		assertEquals(R.id.instructionFragment, shownScreen());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		sendMobileNumber();

		// Picks a code sure to differ from the server's: 1111 if the server's is 0000, otherwise
		// 0000.
		String wrong = server.codeFor("85291234567").equals("0000") ? "1111" : "0000";
		type(R.id.code, wrong);
		view(R.id.verifyBtn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Incorrect verification code", ShadowToast.getTextOfLatestToast());
		// is_verified stays unset, read as empty.
		assertEquals("", prefs().getString("is_verified", ""));
	}

	@Test
	public void pickedDialCodeFillsTheField() throws Exception {
		startAsAnn("", "");
		view(R.id.dialcode).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(DialcodeListActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<DialcodeListActivity> list = Robolectric.buildActivity(DialcodeListActivity.class, intent).setup();
		ListView rows = list.get().getListView();
		// Scans rows from the top until the one reading 44,GB, then clicks at that position.
		int gb = 0;
		while (!rows.getItemAtPosition(gb).equals("44,GB")) gb++;
		shadowOf(rows).performItemClick(gb);

		// The pick fills the main activity's field with the dial code part, 44, and the list
		// closes.
		assertEquals("44", ((TextView) view(R.id.dialcode)).getText().toString());
		assertTrue(list.get().isFinishing());
	}

	@Test
	public void startButtonMarksInstructionsReadAndShowsMain() throws Exception {
		startAsAnn("true", "");
		assertEquals(R.id.instructionFragment, shownScreen());
		ViewPager pages = (ViewPager) view(R.id.instructionpager);
		// There are three instruction pages; removing page 0 through the adapter detaches its
		// fragment.
		assertEquals(3, pages.getAdapter().getCount());
		CustomPagerInstructionAdapter adapter = (CustomPagerInstructionAdapter) pages.getAdapter();
		Fragment first = adapter.getView(0);
		adapter.removeView(pages, 0);
		idle();
		assertTrue(first.isDetached());

		view(R.id.startBtn).performClick();
		// The start button stores is_read, so after a restart the main screen shows.
		assertEquals("true", prefs().getString("is_read", ""));
		restart();
		assertEquals(R.id.mainFragment, shownScreen());
	}

	@Test
	public void settingsOpensFromInboxAndLogOutReturnsToSplash() throws Exception {
		startAsAnn("true", "true");
		view(R.id.settings).performClick();
		idle();
		assertEquals(R.id.settingFragment, shownScreen());
		controller.get().onBackPressed();
		idle();
		assertEquals(R.id.mainFragment, shownScreen());

		view(R.id.settings).performClick();
		idle();
		// A Facebook token set while on settings must be cleared by logout, along with every
		// preference.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "10001"));
		idle();
		view(R.id.logoutBtn).performClick();
		assertTrue(prefs().getAll().isEmpty());
		assertNull(AccessToken.getCurrentAccessToken());
		restart();
		// With nothing stored, a restart shows splash.
		assertEquals(R.id.loginFragment, shownScreen());
	}
}
