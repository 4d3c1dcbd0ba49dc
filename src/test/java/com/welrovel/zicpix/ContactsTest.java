package com.welrovel.zicpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main pager, the contacts page's sync and list, and the invite button. */
public class ContactsTest extends AppTestBase {

	private CustomViewPager pager() {
		return (CustomViewPager) view(R.id.customviewpager);
	}

	/**
	 * The contacts page is the third page, at index 2, of the adapter that MainFragment fills.
	 */
	private ContactFragment contacts() {
		return (ContactFragment) ((CustomPagerAdapter) pager().getAdapter()).getView(2);
	}

	private List<String> listedNames() {
		ListAdapter adapter = contacts().getListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((ContactRowItem) adapter.getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void pagerShowsCameraFirstAndLeftButtonOpensInboxOnlyWithUnreadMessage() throws Exception {
		startAsAnn("true", "true");
		assertEquals(3, pager().getAdapter().getCount());
		assertEquals(1, pager().getCurrentItem());
		assertEquals(MessageFragment.class, ((CustomPagerAdapter) pager().getAdapter()).getView(0).getClass());
		// With no stored message, the bottom-left button starts invisible.
		assertEquals(View.INVISIBLE, view(R.id.imageButtonBL).getVisibility());
		// The first activity is torn down before a message is written straight into the DB, so the
		// next start sees it.
		controller.pause().stop().destroy();

		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.messageInsert(7, "Bob", 2, 0, "2026-12-16 10:00:00", "", "p");
		db.close();
		startApp();
		// With one stored message the button shows, and a click pages to the inbox at index 0.
		assertEquals(View.VISIBLE, view(R.id.imageButtonBL).getVisibility());
		view(R.id.imageButtonBL).performClick();
		assertEquals(0, pager().getCurrentItem());
		pager().setCurrentItem(2);
		assertEquals(2, pager().getCurrentItem());

		CustomPagerAdapter pages = (CustomPagerAdapter) pager().getAdapter();
		Fragment inbox = pages.getView(0);
		// Removing a page from the adapter must detach its fragment once the looper has run.
		pages.removeView(pager(), 0);
		idle();
		assertTrue(inbox.isDetached());
	}

	@Test
	public void contactsSyncListsMatchingUsersAndRefreshFindsNewOnes() throws Exception {
		// One user is verified with the number that the first phone book entry holds, written with
		// a plus sign, a space and a dash. Only that user is expected on the list after the first
		// sync.
		verifiedUser("Bob", "852", "91234567");
		// The second user signs up but has no verified number yet, so her phone book entry matches
		// nobody until later.
		JSONObject cat = post("register_email", "email", "cat@example.com", "name", "Cat", "password", "pw");
		PhoneBook.numbers.add("+852 9123-4567");
		PhoneBook.numbers.add("9876 5432");
		PhoneBook.numbers.add("5555 0000");
		startAsAnn("true", "true");
		// The app stores is_sync as "true" once a contacts sync finishes, so the test waits for
		// that flag.
		waitFor(() -> prefs().getString("is_sync", "").equals("true"));
		idle();
		assertEquals(List.of("Bob"), listedNames());

		String uid = cat.get("uid").toString();
		post("register_mobile", "uid", uid, "token", cat.getString("token"), "dial_code", "852", "mobile", "98765432");
		post("register_verify", "uid", uid, "token", cat.getString("token"), "code", server.codeFor("85298765432"));
		// After the second user verifies the number in the phone book's second entry, the refresh
		// button syncs again. It must list both users, in the order shown, while the third entry
		// still matches nobody.
		view(R.id.reset).performClick();
		waitFor(() -> listedNames().size() == 2);
		assertEquals(List.of("Bob", "Cat"), listedNames());
	}

	/**
	 * With the messaging app's package absent, a click only shows a toast and starts nothing. Once
	 * the package is installed, a click opens its contact picker with the invite text as
	 * EXTRA_TEXT.
	 */
	@Test
	public void inviteOpensWhatsAppOrSaysItIsMissing() throws Exception {
		startAsAnn("true", "true");
		view(R.id.invite).performClick();
		assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
		view(R.id.invite).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.whatsapp.ContactPicker", intent.getComponent().getClassName());
		assertEquals("I am using ZicPix, please download at https://play.google.com/store/apps/details?id=com.welrovel.zicpix",
				intent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
