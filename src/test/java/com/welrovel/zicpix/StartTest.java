package com.welrovel.zicpix;

import static org.junit.Assert.assertEquals;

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
}
