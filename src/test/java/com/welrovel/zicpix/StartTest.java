/*
 * Checks which screen the app opens on: splash with no account, then verify, instructions or main
 * for one registered account as its stored flags are set.
 */
package com.welrovel.zicpix;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startsAtSplashAndEmailButtonShowsSignUp() {
		startApp();
		assertEquals(R.id.loginFragment, shownScreen());

		view(R.id.emailBtn).performClick();
		idle();
		assertEquals(R.id.emailFragment, shownScreen());
	}

	@Test
	public void storedFlagsChooseTheScreen() throws Exception {
		JSONObject user = post("register_email", "email", "ann@example.com", "name", "Ann", "password", "pw");

		// Both flags are strings and are empty when unset; each activity is torn down before the
		// next start.
		signedIn(user, "", "");
		startApp();
		assertEquals(R.id.verifyFragment, shownScreen());
		controller.pause().stop().destroy();

		signedIn(user, "true", "");
		startApp();
		assertEquals(R.id.instructionFragment, shownScreen());
		controller.pause().stop().destroy();

		signedIn(user, "true", "true");
		startApp();
		assertEquals(R.id.mainFragment, shownScreen());
	}
}
