package com.welrovel.zicpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowView;

/** The inbox, viewing picture and video messages, and CameraDone. */
public class InboxTest extends AppTestBase {

	/**
	 * The sender's account, set by messagesWaiting and used by send to sign each message.
	 */
	private JSONObject bob;

	/**
	 * The video test turns real view animations on for the whole ShadowView class, so the flag is
	 * turned off after every test to keep later tests unaffected.
	 */
	@After
	public void fakeAnimations() {
		ShadowView.setUseRealViewAnimations(false);
	}

	/** Bob's app sends Ann a photo (seen twice at most) and a video (once). */
	private void messagesWaiting() throws Exception {
		bob = verifiedUser("Bob", "852", "91234567");
		JSONObject ann = post("register_email", "email", "ann@example.com", "name", "Ann", "password", "pw");
		send("rid", ann.get("uid").toString(), "type", "p", "count_max", "2", "file", "photo bytes");
		send("rid", ann.get("uid").toString(), "type", "v", "count_max", "1", "file", "video bytes",
				"mX", "0.25", "mY", "0.75", "time", "1000", "bomb", "2");
		signedIn(ann, "true", "true");
		startApp();
		waitFor(() -> inbox().getListAdapter().getCount() == 2);
	}

	/**
	 * Prepends the sender's uid and token to the given name and value pairs, then posts them to
	 * messageSend.
	 */
	private void send(String... fields) throws Exception {
		String[] all = new String[fields.length + 4];
		all[0] = "uid";
		all[1] = bob.get("uid").toString();
		all[2] = "token";
		all[3] = bob.getString("token");
		System.arraycopy(fields, 0, all, 4, fields.length);
		post("messageSend", all);
	}

	private MessageFragment inbox() {
		return (MessageFragment) ((CustomPagerAdapter) ((CustomViewPager) view(R.id.customviewpager)).getAdapter()).getView(0);
	}

	/**
	 * Joins the row's sender and type label, for example "Bob Video".
	 */
	private String row(int position) {
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) inbox().getListAdapter().getItem(position);
		return row.get("sender") + " " + row.get("type");
	}

	/**
	 * Clicks the inbox row and returns the intent that the click started.
	 */
	private Intent open(int position) {
		shadowOf(inbox().getListView()).performItemClick(position);
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	/**
	 * Opens a fresh helper on the same DB to count the rows the app kept.
	 */
	private int stored() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		int rows = db.messageNumberOfRows();
		db.close();
		return rows;
	}

	@Test
	public void inboxStoresNewMessagesOnceAndListsNewestFirst() throws Exception {
		messagesWaiting();
		// The video was sent second, yet it is listed first.
		assertEquals("Bob Video", row(0));
		assertEquals("Bob Picture", row(1));
		assertEquals(View.VISIBLE, view(R.id.imageButtonBL).getVisibility());

		send("rid", prefs().getString("uid", ""), "type", "p", "count_max", "3", "file", "third");
		// A pause and a resume run the inbox's fetch again, which must add only the third message,
		// leaving 3 rows in the DB.
		controller.pause().resume();
		waitFor(() -> inbox().getListAdapter().getCount() == 3);
		assertEquals(3, stored());
	}

	@Test
	public void pictureIsShownAndGoneAfterItsLastView() throws Exception {
		messagesWaiting();
		// Row 1 is the picture, which may be viewed twice.
		Intent picture = open(1);
		assertEquals(MessagePictureActivity.class.getName(), picture.getComponent().getClassName());

		MessagePictureActivity first = Robolectric.buildActivity(MessagePictureActivity.class, picture).setup().get();
		ImageView image = (ImageView) first.findViewById(R.id.imageView);
		waitFor(() -> image.getDrawable() != null);
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// A first view raises its read count to 1 and keeps the row.
		assertEquals(1, db.messageGet(picture.getIntExtra("mid", 0)).count_read);
		db.close();

		// The second view reaches the maximum, so the row leaves the DB. After a resume, only the
		// video is listed.
		Robolectric.buildActivity(MessagePictureActivity.class, picture).setup();
		waitFor(() -> stored() == 1);
		controller.pause().resume();
		idle();
		assertEquals(1, inbox().getListAdapter().getCount());
		assertEquals("Bob Video", row(0));
	}

	@Test
	public void anotherUsersMessageIsNotServed() throws Exception {
		messagesWaiting();
		JSONObject cat = verifiedUser("Cat", "852", "98765432");
		// The third message is sent to another user, and the test takes its mid to be 3.
		send("rid", cat.get("uid").toString(), "type", "p", "count_max", "2", "file", "for cat");

		Intent picture = new Intent(RuntimeEnvironment.getApplication(), MessagePictureActivity.class).putExtra("mid", 3);
		MessagePictureActivity viewer = Robolectric.buildActivity(MessagePictureActivity.class, picture).setup().get();
		// Asking for that mid as the signed-in user must log a failure under get_image, show no
		// image, and leave the two stored rows untouched.
		waitFor(() -> !ShadowLog.getLogsForTag("get_image").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("get_image").get(0).msg.startsWith("Failed"));
		assertNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
		assertEquals(2, stored());
	}

	@Test
	public void videoPlaysWithItsBombTimedAndIsCounted() throws Exception {
		messagesWaiting();
		// Row 0 is the video, which may be viewed once.
		Intent video = open(0);
		assertEquals(MessageVideoActivity.class.getName(), video.getComponent().getClassName());

		// The bomb flies as on a device, drawn frame by frame, and the viewer draws none here.
		ShadowView.setUseRealViewAnimations(true);
		MessageVideoActivity viewer = Robolectric.buildActivity(MessageVideoActivity.class, video).create().start().resume().get();
		ShadowVideoView player = shadowOf((VideoView) viewer.findViewById(R.id.videoView));
		waitFor(() -> player.getVideoPath() != null);
		// The bomb is the first child of controlView and must be a GifDecoderView with an
		// animation attached.
		View bomb = ((android.view.ViewGroup) viewer.findViewById(R.id.controlView)).getChildAt(0);
		assertEquals(GifDecoderView.class, bomb.getClass());
		assertNotNull(bomb.getAnimation());
		// Opening the once-only video leaves one stored row.
		assertEquals(1, stored());

		// The bomb lands at 1000 ms: it flies 2900 ms, so the video waits 1900 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		// At 1800 ms, 100 ms short of the 1900 ms wait, the player must not have started. The
		// extra 100 ms then starts it.
		assertNotEquals(ShadowVideoView.START, player.getCurrentVideoState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	@Test
	public void cameraDoneShowsThePictureFile() throws Exception {
		// A 40 by 30 JPEG is written to the cache directory and passed as the picFile extra. The
		// activity must show it in imageTaken.
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraDone.class).putExtra("picFile", jpeg);
		CameraDone activity = Robolectric.buildActivity(CameraDone.class, intent).setup().get();
		assertNotNull(((ImageView) activity.findViewById(R.id.imageTaken)).getDrawable());
	}
}
