/*
 * Drives the main activity through the photo flow under Robolectric. capture feeds one camera
 * frame. Tests then either skip to drawing, or add a picked image that is cut out and turned.
 * Finally they hand the result to the contact list and check what the server stored. The helpers
 * share the started activity through the base class's controller and view lookups, and must run in
 * order: capture before any layer or draw control, and cutOut before rotation. drawing reads the
 * shadow canvas's record of draw calls, while picture renders real pixels.
 */
package com.welrovel.zicpix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/** Photo: capture, add a cut-out layer, draw, save, and send to a contact. */
public class PhotoTest extends AppTestBase {

	/**
	 * Set by each test from startWithBob; its uid and token read back, from the server, the
	 * message sent in the test.
	 */
	private JSONObject bob;

	/** Presses capture, then the camera hands over one preview frame. */
	private void capture() throws Exception {
		view(R.id.imageButtonBC).performClick();
		CustomPagerAdapter pages = (CustomPagerAdapter) ((CustomViewPager) view(R.id.customviewpager)).getAdapter();
		// The camera field is private to CameraFragment, so it is read by reflection from the
		// pager adapter's page 1, the page this code treats as that fragment.
		Field field = CameraFragment.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(pages.getView(1));
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame is width×height×3/2 bytes, the size of a 4:2:0 YUV frame; a 640×480
		// preview gives 460800 zero bytes. The callback is run by hand because the shadow camera
		// makes no frames itself.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		// Lets the main looper finish the work the frame started before the caller checks any
		// view.
		idle();
	}

	private static void touch(View view, float[][] points) {
		// All events share one down time, and each point comes 10 ms after the one before it.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last is UP and any between are MOVE. So two points give
			// a tap (DOWN, UP) and five points give a stroke with three MOVEs. A single point
			// sends DOWN only, because the first test wins.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** What the view draws: the paths in the blue pen's paint, and the pictures it puts down. */
	private static String drawing(View view) {
		// The bitmap only sizes the canvas; the result comes from the shadow's record of draw
		// calls, not from pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		int bluePaths = 0;
		for (int i = 0; i < shadow.getPathPaintHistoryCount(); i++) {
			// Only paths painted in exactly this colour count, so strokes in other colours are
			// ignored. The count leads the string so that callers can check it with startsWith.
			if (shadow.getDrawnPathPaint(i).getColor() == 0xdd0000ff) bluePaths++;
		}
		return bluePaths + " " + shadow.getDescription();
	}

	/** The device's JPEG encoder, which native graphics lack: it encodes a blank frame of the asked size. */
	@Implements(YuvImage.class)
	public static class ShadowJpegFrame {
		@Implementation
		protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
			// Whatever the YUV data holds, this writes a JPEG of an empty bitmap sized to the
			// rectangle, so the save still produces a non-empty file.
			return Bitmap.createBitmap(rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}
	}

	/** What the view draws, as View.draw gives it to the saved photo. */
	private static Bitmap picture(View view) {
		// Unlike drawing, this yields pixels, so two renders can be compared with sameAs; the test
		// comparing them runs in native graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private Intent drawDone() {
		view(R.id.draw_done).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// starts made after the previous one.
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ContactListActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void captureShowsThePictureAndBackReturnsToCapture() throws Exception {
		bob = startWithBob("+852 9123 4567");
		capture();
		// After capture the taken picture and its controls show while the overlay hides;
		// layer_back swaps the two round again.
		assertEquals(View.VISIBLE, view(R.id.cameraDoneControl).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.overlay).getVisibility());
		assertNotNull(((ImageView) view(R.id.imageTaken)).getDrawable());

		view(R.id.layer_back).performClick();
		assertEquals(View.VISIBLE, view(R.id.overlay).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.cameraDoneControl).getVisibility());
	}

	@Test
	public void drawnPhotoIsSavedAndSentToAContact() throws Exception {
		bob = startWithBob("+852 9123 4567");
		capture();
		// Skipping the layer step goes straight to the draw controls.
		view(R.id.layer_skip).performClick();
		assertEquals(View.VISIBLE, view(R.id.drawControl).getVisibility());
		// The pad's first child is the view that takes touches and draws.
		View pad = ((ViewGroup) view(R.id.draw_pad)).getChildAt(0);

		view(R.id.draw_color_overlay).performClick();
		assertEquals(View.VISIBLE, view(R.id.draw_color_selector).getVisibility());
		// Picking a colour closes the selector; choosing blue is what lets drawing() count the
		// stroke.
		view(R.id.draw_color_b).performClick();
		assertEquals(View.INVISIBLE, view(R.id.draw_color_selector).getVisibility());
		view(R.id.draw_pen).performClick();
		// A straight five-point stroke at y 150 makes one blue path; undo drops the count to 0 and
		// redo brings it back to 1.
		touch(pad, new float[][] { { 40, 150 }, { 80, 150 }, { 120, 150 }, { 160, 150 }, { 200, 150 } });
		assertTrue(drawing(pad).startsWith("1 "));
		view(R.id.draw_undo).performClick();
		assertTrue(drawing(pad).startsWith("0 "));
		view(R.id.draw_redo).performClick();
		assertTrue(drawing(pad).startsWith("1 "));
		view(R.id.draw_star).performClick();
		// A two-point tap places a star, and the shadow's description then names star_blue.
		touch(pad, new float[][] { { 100, 250 }, { 100, 250 } });
		assertTrue(drawing(pad).contains("star_blue"));

		view(R.id.draw_num).performClick();
		// The dialog item at index 4 leads to count_max 5, both on the intent and in the server's
		// message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Intent intent = drawDone();
		assertEquals("p", intent.getStringExtra("type"));
		assertEquals(5, intent.getIntExtra("count_max", 0));
		// The saved photo lies under Pictures/Zicpix; its bytes are later compared with the
		// server's copy.
		File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zicpix/IMG_ZP.jpg");
		assertTrue(jpeg.length() > 0);

		// The list is built from the done intent as the app would start it, and it shows one row,
		// Bob.
		ActivityController<ContactListActivity> list = Robolectric.buildActivity(ContactListActivity.class, intent).setup();
		assertEquals(1, list.get().getListAdapter().getCount());
		assertEquals("Bob", ((ContactRowItem) list.get().getListAdapter().getItem(0)).getName());
		shadowOf(list.get().getListView()).performItemClick(0);
		// Choosing Bob closes the list and returns the main screen to capture; the send is only
		// awaited through its toast.
		assertTrue(list.get().isFinishing());
		assertEquals(View.VISIBLE, view(R.id.overlay).getVisibility());
		waitFor(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));

		String uid = bob.get("uid").toString();
		// The first message in Bob's list is the photo just sent.
		JSONObject message = post("messageList", "uid", uid, "token", bob.getString("token")).getJSONArray("messages").getJSONObject(0);
		assertEquals("p", message.getString("type"));
		assertEquals(5, message.getInt("count_max"));
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()),
				download("messageFile", "uid", uid, "token", bob.getString("token"), "mid", message.get("mid").toString()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowJpegFrame.class)
	public void pickedImageIsCutRotatedAndDrawnOn() throws Exception {
		bob = startWithBob("+852 9123 4567");
		capture();
		// cutOut leaves one cut-out layer, which is rendered upright first.
		View cutOut = cutOut();
		Bitmap upright = picture(cutOut);
		// Right, right, then left nets one right turn, so turned must differ from upright; the
		// second photo below makes one right turn and must match it.
		view(R.id.rotate_right).performClick();
		view(R.id.rotate_right).performClick();
		view(R.id.rotate_left).performClick();
		Bitmap turned = picture(cutOut);
		assertFalse(turned.sameAs(upright));
		// A three-point stroke across the layer must change its pixels.
		touch(cutOut, new float[][] { { 150, 200 }, { 180, 170 }, { 210, 140 } });
		assertFalse(picture(cutOut).sameAs(turned));

		// Adding the turned layer moves to drawing; the main looper clock then advances 100 ms
		// before the checks.
		view(R.id.rotate_add).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, view(R.id.drawControl).getVisibility());
		// The layer view stays shown beneath the draw controls.
		assertEquals(View.VISIBLE, view(R.id.rotateImageView).getVisibility());
		Intent send = drawDone();
		assertEquals("p", send.getStringExtra("type"));

		// Once sent, the next photo's layer is a new cut-out alone, turned from upright.
		shadowOf(Robolectric.buildActivity(ContactListActivity.class, send).setup().get().getListView()).performItemClick(0);
		capture();
		View next = cutOut();
		// One right turn of the fresh cut-out must render the same pixels as the first layer after
		// its three turns. This shows that neither the earlier stroke nor the extra turns carried
		// over.
		view(R.id.rotate_right).performClick();
		assertTrue(picture(next).sameAs(turned));
	}

	/** Adds the picked red square as a layer and cuts it out with the knife: the one layer shown. */
	private View cutOut() throws Exception {
		// The add button asks for content; the test answers that request with a 200×200 red PNG it
		// writes to the cache directory.
		view(R.id.layer_add).performClick();
		Intent pick = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result is delivered against the same intent that was started, so the activity
		// matches it to its request.
		shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		assertEquals(View.VISIBLE, view(R.id.cutControl).getVisibility());
		assertNotNull(((ImageView) view(R.id.galleryTaken)).getDrawable());

		View cutPad = ((ViewGroup) view(R.id.cut_pad)).getChildAt(0);
		// A closed square path from (100,150) through (200,250) and back to its start is the
		// knife's cut line.
		touch(cutPad, new float[][] { { 100, 150 }, { 200, 150 }, { 200, 250 }, { 100, 250 }, { 100, 150 } });
		view(R.id.cut_add).performClick();
		assertEquals(View.VISIBLE, view(R.id.rotateControl).getVisibility());
		// Runs the work following cut_add before the layer count is read.
		idle();
		ViewGroup layers = (ViewGroup) view(R.id.rotateImageView);
		// Exactly one child must exist: the new cut-out alone.
		assertEquals(1, layers.getChildCount());
		return layers.getChildAt(0);
	}
}
