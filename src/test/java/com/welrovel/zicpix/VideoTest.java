/*
 * Drives the video flow: recording from the main activity, the player that places a bomb on the
 * clip, and sending it through the contact list to the server. A before-method gives the host a
 * back camera and a camcorder profile. startRecording presses record and writes VIDEO to the clip
 * path itself, so later checks compare the upload with known bytes. A second record press, or 15
 * seconds of looper time, starts the player, whose intent playerIntent takes and checks.
 */
package com.welrovel.zicpix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** Video: record, place the bomb, preview, and send to a contact. */
public class VideoTest extends AppTestBase {

	/**
	 * startRecording writes these bytes to the clip path, and they must come back unchanged from
	 * the server's messageFile download.
	 */
	private static final byte[] VIDEO = "the recorder's mp4 bytes".getBytes();
	private static File mp4() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zicpix/ZP.mp4");
	}

	/**
	 * Set by each test's start; its uid and token read the sent message back.
	 */
	private JSONObject bob;

	/** The host's part: a back camera and its 480p camcorder profile. */
	@Before
	public void camera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 faces back; frontCameraVideoIsTurnedTheOtherWay adds id 1, which faces
		// front.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(15, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
	}

	private void startRecording() throws Exception {
		view(R.id.imageButtonBR).performClick();
		idle();
		// The directory is made first because Files.write does not create parent directories.
		mp4().getParentFile().mkdirs();
		Files.write(mp4().toPath(), VIDEO);
	}

	/** Ann records a clip and stops it with the button: the player's intent. */
	private Intent recordedClip() throws Exception {
		bob = startWithBob("91234567");
		startRecording();
		view(R.id.imageButtonBR).performClick();
		return playerIntent();
	}

	private VideoPlayer openPlayer() {
		return Robolectric.buildActivity(VideoPlayer.class, playerIntent()).setup().get();
	}

	private Intent playerIntent() {
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
		// The player receives the clip path in this extra.
		assertEquals(mp4().getPath(), intent.getStringExtra("com.welrovel.zicpix.MESSAGE"));
		return intent;
	}

	private boolean pagerTakesTouch() {
		long t = SystemClock.uptimeMillis();
		// Reports whether the pager handles a plain DOWN at (100,100); tests use it to tell
		// whether paging is locked.
		return ((CustomViewPager) view(R.id.customviewpager)).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
	}

	@Test
	public void recordingStopsByButtonOrAfter15SecondsAndOpensThePlayer() throws Exception {
		bob = startWithBob("91234567");
		startRecording();
		AnimationDrawable recording = (AnimationDrawable) ((ImageButton) view(R.id.imageButtonBC)).getDrawable();
		// While recording, the centre button shows a running animation and the pager refuses
		// touch.
		assertTrue(recording.isRunning());
		assertFalse(pagerTakesTouch());
		// Fifteen seconds of looper time with no press ends the recording, opens the player and
		// unlocks paging.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		openPlayer();
		assertTrue(pagerTakesTouch());

		// A second recording, stopped by the button, behaves the same way.
		startRecording();
		view(R.id.imageButtonBR).performClick();
		openPlayer();
		assertTrue(pagerTakesTouch());
	}

	@Test
	public void leavingTheAppEndsARecordingWithoutAClip() throws Exception {
		bob = startWithBob("91234567");
		startRecording();
		// After a pause mid-recording, no player starts even after 15 seconds, and paging is back.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(pagerTakesTouch());

		// Recording still works after that.
		startRecording();
		view(R.id.imageButtonBR).performClick();
		openPlayer();
	}

	/** The host's recorder, which also keeps the orientation hint that the app gives it. */
	@Implements(MediaRecorder.class)
	public static class ShadowTurnedRecorder extends ShadowMediaRecorder {
		/**
		 * Static, so it holds the last hint given to any recorder; each recording overwrites it.
		 */
		static int hint;

		@Implementation
		protected void setOrientationHint(int degrees) {
			hint = degrees;
		}
	}

	@Test
	@Config(shadows = ShadowTurnedRecorder.class)
	public void frontCameraVideoIsTurnedTheOtherWay() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		bob = startWithBob("91234567");
		startRecording();
		// A back camera recording gets a 90-degree hint; after the top-right button is pressed,
		// the next recording gets 270.
		assertEquals(90, ShadowTurnedRecorder.hint);
		view(R.id.imageButtonBR).performClick();
		view(R.id.imageButtonTR).performClick();
		startRecording();
		assertEquals(270, ShadowTurnedRecorder.hint);
	}

	@Test
	public void eachBombOpensItsGifAndPlaysTheVideo() throws Exception {
		Intent intent = recordedClip();
		int[] buttons = { R.id.bomb_select_1, R.id.bomb_select_2, R.id.bomb_select_3, R.id.bomb_select_4, R.id.bomb_select_5, R.id.bomb_select_6 };
		String[] gifs = { "banana", "cherry", "coconut", "fries", "pie", "pineapple" };
		// Builds a fresh player from the same intent for each of the six buttons. The bomb's view
		// is the video control's last child, and asset m<name>.gif must exist for each.
		for (int i = 0; i < buttons.length; i++) {
			VideoPlayer activity = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
			activity.findViewById(buttons[i]).performClick();
			ViewGroup control = (ViewGroup) activity.findViewById(R.id.videoControl);
			View bomb = control.getChildAt(control.getChildCount() - 1);
			assertTrue(bomb instanceof GifDecoderView);
			assertEquals(View.VISIBLE, control.getVisibility());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.bomb_select).getVisibility());
			assertNotNull(activity.getAssets().open("m" + gifs[i] + ".gif"));
			// The video view plays the clip path given in the intent.
			assertEquals(mp4().getPath(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
		}
	}

	@Test
	public void placedBombIsPreviewedAndSentWithTheVideo() throws Exception {
		VideoPlayer activity = Robolectric.buildActivity(VideoPlayer.class, recordedClip()).setup().get();
		activity.findViewById(R.id.bomb_select_3).performClick();
		VideoView video = (VideoView) activity.findViewById(R.id.videoView);
		// Seeking to 5000 ms and then touching at (240,300) places the bomb, after which the play
		// and done buttons show.
		video.seekTo(5000);
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 300, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_play).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_done).getVisibility());

		// Previewing shows the bomb with an animation set on it.
		activity.findViewById(R.id.seek_play).performClick();
		ViewGroup control = (ViewGroup) activity.findViewById(R.id.videoControl);
		View bomb = control.getChildAt(control.getChildCount() - 1);
		assertEquals(View.VISIBLE, bomb.getVisibility());
		assertNotNull(bomb.getAnimation());

		activity.findViewById(R.id.seek_num).performClick();
		// Dialog item index 2 gives count_max 7.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		activity.findViewById(R.id.seek_done).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals("v", send.getStringExtra("type"));
		assertEquals(7, send.getIntExtra("count_max", 0));
		// time is the seek position, and bomb is the chosen button's number, 3.
		assertEquals(5000, send.getIntExtra("time", 0));
		assertEquals(3, send.getIntExtra("bomb", 0));

		ActivityController<ContactListActivity> list = Robolectric.buildActivity(ContactListActivity.class, send).setup();
		shadowOf(list.get().getListView()).performItemClick(0);
		// Choosing a contact also finishes the player, not just the list.
		assertTrue(activity.isFinishing());
		waitFor(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));

		String uid = bob.get("uid").toString();
		JSONObject message = post("messageList", "uid", uid, "token", bob.getString("token")).getJSONArray("messages").getJSONObject(0);
		assertEquals("v", message.getString("type"));
		assertEquals(7, message.getInt("count_max"));
		String mid = message.get("mid").toString();
		JSONObject read = post("messageRead", "uid", uid, "token", bob.getString("token"), "mid", mid).getJSONObject("message");
		assertEquals(5000, read.getInt("time"));
		assertEquals(3, read.getInt("bomb"));
		// The server returns mX and mY as strings; parsed back, they must equal the intent's
		// floats exactly, with delta 0.
		assertEquals(send.getFloatExtra("mX", -1), Float.parseFloat(read.getString("mX")), 0f);
		assertEquals(send.getFloatExtra("mY", -1), Float.parseFloat(read.getString("mY")), 0f);
		// The upload carries exactly the bytes startRecording wrote.
		assertArrayEquals(VIDEO, download("messageFile", "uid", uid, "token", bob.getString("token"), "mid", mid));
	}

	@Test
	public void backClosesThePlayer() throws Exception {
		ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, recordedClip()).setup();
		player.get().findViewById(R.id.bomb_select_1).performClick();
		// seek_back finishes the player.
		player.get().findViewById(R.id.seek_back).performClick();
		assertTrue(player.get().isFinishing());
		player.pause().stop().destroy();
		// The progress updates stop with the player.
		SeekBar progress = (SeekBar) player.get().findViewById(R.id.seekBar);
		// After destroy, a value set on the seek bar must survive a second of looper time, so no
		// progress updater still writes to it.
		progress.setProgress(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(50, progress.getProgress());
	}
}
