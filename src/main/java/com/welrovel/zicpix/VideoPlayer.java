/*
 * A full-screen player for the recorded ZP.mp4 that lets the user place an animated GIF "bomb" on
 * the video and then send it. onCreate fills the bomb table, reads the screen size, binds views
 * and picks the asset density prefix. Picking one of six bombs loads its GIF into a new
 * GifDecoderView and starts playback. A touch on the video records a position relative to the
 * screen and the playback time. seek_play previews the bomb so its flight ends at that time.
 * seek_done passes the view count, time, position and bomb type to ContactListActivity. mHandler
 * drives a 100 ms seek-bar updater and any delayed video start.
 */
package com.welrovel.zicpix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends Activity implements SeekBar.OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageButton seek_back;
	private ImageButton seek_play;
	private ImageButton seek_done;
	private ImageButton seek_num;
	private ImageButton bomb_select_1;
	private ImageButton bomb_select_2;
	private ImageButton bomb_select_3;
	private ImageButton bomb_select_4;
	private ImageButton bomb_select_5;
	private ImageButton bomb_select_6;
	private SeekBar seekBar;
	
	private RelativeLayout bomb_select;
	private LinearLayout bomb_select_bg;
	private RelativeLayout videoControl;
	private LinearLayout videoViewWrapper;
	private GifDecoderView bombView;
	AlphaAnimation alphaAnimation;
	TranslateAnimation translateAnimation;
	AnimationSet animationSet;
	TranslateAnimation waitAnimation;
	
	private Handler mHandler = new Handler();
	private Utilities utils;
	InputStream stream = null;
	private float mX;
	private float mY;
	private float rX;
	private float rY;
	private Point screenSize;
	private int offsetTime;
	/**
	 * Pixel offsets subtracted from the touch point before it is divided by the screen size.
	 */
	private int offX = 80;
	private int offY = 65;
	
	/**
	 * The bomb's flight time in ms; it is also the lead the preview needs before the recorded
	 * time.
	 */
	private final int BOMB_LENGTH = 2900;
	/**
	 * The index of the chosen bomb in bomb_arr; the six type constants run from 1 to 6.
	 */
	private int BOMB_TYPE = 1;
	private int BOMB_TYPE_BANANA = 1;
	private int BOMB_TYPE_CHERRY = 2;
	private int BOMB_TYPE_COCONUT = 3;
	private int BOMB_TYPE_FRIES = 4;
	private int BOMB_TYPE_PIE = 5;
	private int BOMB_TYPE_PINEAPPLE = 6;
	/**
	 * The view count sent as count_max; it defaults to 2 and is set from the 1–9 dialog. Because
	 * it is static, a choice carries over to later instances.
	 */
	private static int READ_NUM = 2;
	/**
	 * Index 0 holds an empty placeholder so that the type constants 1–6 index the file names
	 * directly.
	 */
	private List<String> bomb_arr = new ArrayList<String>();
	private final String bomb_banana = "banana.gif";
	private final String bomb_cherry = "cherry.gif";
	private final String bomb_coconut = "coconut.gif";
	private final String bomb_fries = "fries.gif";
	private final String bomb_pie = "pie.gif";
	private final String bomb_pineapple = "pineapple.gif";
	
	/**
	 * The asset prefix for screen density. calPrefix overwrites it only for densities 1.5, 2.0 and
	 * 3.0 or more, so other densities keep the value it already holds, "m" at first.
	 */
	private static String prefix = "m";
	
	/**
	 * Set in onCreate so that the static sendCallBack and calPrefix can reach the current
	 * instance, and cleared when it is destroyed.
	 */
	private static Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		bomb_arr.add("");
		bomb_arr.add(bomb_banana);
		bomb_arr.add(bomb_cherry);
		bomb_arr.add(bomb_coconut);
		bomb_arr.add(bomb_fries);
		bomb_arr.add(bomb_pie);
		bomb_arr.add(bomb_pineapple);

		// The display size in pixels becomes the divisor for the touch coordinates.
		initScreen();
		setContentView(R.layout.fragment_video);
		
		initObjects();
		// This must run after activity is assigned, because calPrefix reads the static field.
		calPrefix();
		
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
    	
		ActionBar actionBar = getActionBar();
		actionBar.hide();
	}
	
	private void initScreen() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);
	}
	
	/**
	 * Opens the asset prefix + name; for example, type 2 with prefix "x" opens "xcherry.gif". It
	 * then adds a hidden bomb view over the video, hides the picker and starts playback.
	 */
	private void initBomb(int type) {
		BOMB_TYPE = type;
		Log.d("bomb", bomb_arr.get(type));
		try {
			stream = getAssets().open(prefix + bomb_arr.get(type));
		} catch (IOException e) {
			e.printStackTrace();
		}
		bombView = new GifDecoderView(this, stream);
		bombView.setVisibility(View.INVISIBLE);
		videoControl.addView(bombView);
		videoControl.setVisibility(View.VISIBLE);
		bomb_select.setVisibility(View.INVISIBLE);
		bomb_select_bg.setVisibility(View.INVISIBLE);
		playVideo();
	}
	
	/**
	 * Builds one set of three animations that share an interpolator. First, a wait of `wait` ms at
	 * an absolute offset of -100, after which the GIF starts playing. Next, a flight of
	 * BOMB_LENGTH ms from just beyond the far edge to (toX, toY) as fractions of the parent. Last,
	 * a 500 ms fade that hides the view when it ends.
	 */
	private void initAnimation(int wait, float toX, float toY) {
		bombView.setVisibility(View.VISIBLE);
		animationSet = new AnimationSet(true);
		
		//wait
		waitAnimation = new TranslateAnimation(
        		Animation.ABSOLUTE, -100.0f, 
                Animation.ABSOLUTE, -100.0f,
                Animation.ABSOLUTE, -100.0f, 
                Animation.ABSOLUTE, -100.0f);
        waitAnimation.setDuration(wait);
        waitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bombView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bombView.playGif();
			}
		});
        animationSet.addAnimation(waitAnimation);
        
        //moving animation
		translateAnimation = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT, getRelativeStartX(toX), 
                Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, getRelativeStartY(toY), 
                Animation.RELATIVE_TO_PARENT, toY);
        translateAnimation.setDuration(BOMB_LENGTH);
        // The flight begins exactly when the wait ends.
        translateAnimation.setStartOffset(wait);
        animationSet.addAnimation(translateAnimation);
        
        //fadeout
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        // The fade begins when the flight ends, at wait + 2900 ms.
        alphaAnimation.setStartOffset((long)wait+BOMB_LENGTH);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bombView.setVisibility(View.INVISIBLE);
			}
		});
        animationSet.addAnimation(alphaAnimation);
        
        bombView.startAnimation(animationSet);
	}
	
	private void initObjects() {
		utils = new Utilities();
		videoViewWrapper = (LinearLayout)findViewById(R.id.videoViewWrapper);
		videoView = (VideoView)findViewById(R.id.videoView);
		videoControl = (RelativeLayout)findViewById(R.id.videoControl);
		seek_back = (ImageButton)findViewById(R.id.seek_back);
		seek_play = (ImageButton)findViewById(R.id.seek_play);
		seek_done = (ImageButton)findViewById(R.id.seek_done);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		
		bomb_select = (RelativeLayout)findViewById(R.id.bomb_select);
		bomb_select_bg = (LinearLayout)findViewById(R.id.bomb_select_bg);
		bomb_select_1 = (ImageButton)findViewById(R.id.bomb_select_1);
		bomb_select_2 = (ImageButton)findViewById(R.id.bomb_select_2);
		bomb_select_3 = (ImageButton)findViewById(R.id.bomb_select_3);
		bomb_select_4 = (ImageButton)findViewById(R.id.bomb_select_4);
		bomb_select_5 = (ImageButton)findViewById(R.id.bomb_select_5);
		bomb_select_6 = (ImageButton)findViewById(R.id.bomb_select_6);
		
		seek_num = (ImageButton)findViewById(R.id.seek_num);
		
		seek_play.setVisibility(View.INVISIBLE);
		seek_done.setVisibility(View.INVISIBLE);
		videoControl.setVisibility(View.INVISIBLE);
		
		bomb_select_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initBomb(BOMB_TYPE_BANANA);
			}
		});
		
		bomb_select_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initBomb(BOMB_TYPE_CHERRY);
			}
		});
		
		bomb_select_3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initBomb(BOMB_TYPE_COCONUT);
			}
		});
		
		bomb_select_4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initBomb(BOMB_TYPE_FRIES);
			}
		});
		
		bomb_select_5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initBomb(BOMB_TYPE_PIE);
			}
		});
		
		bomb_select_6.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initBomb(BOMB_TYPE_PINEAPPLE);
			}
		});
		
		seek_num.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Listed from 9 down to 1, so a dialog index `which` of 0 means 9 views.
				final String[] arr = {"9", "8", "7", "6", "5", "4", "3", "2", "1"};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setTitle("Select View Times")
	        	.setItems(arr, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			READ_NUM = Integer.parseInt(arr[which]);
		        		// Swaps the pad icon to the number just chosen.
		        		switch (READ_NUM) {
							case 1:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_1);
								break;
							}
			        		case 2:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_2);
								break;
							}		
							case 3:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_3);
								break;
							}
							case 4:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_4);
								break;
							}
							case 5:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_5);
								break;
							}
							case 6:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_6);
								break;
							}
							case 7:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_7);
								break;
							}
							case 8:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_8);
								break;
							}
							case 9:{
								seek_num.setImageResource(R.drawable.camera_btn_pad_number_9);
								break;
							}
						}
		        	}
		    	});
		    	builder.show();
			}
		});
		
		videoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e)
	        {
				switch(e.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mX = e.getX();
					mY = e.getY();
					// For example, a touch at (560, 465) on a 1080×1920 screen gives rX = 480/1080
					// ≈ 0.444 and rY = 400/1920 ≈ 0.208.
					rX = (mX - offX) / screenSize.x;
					rY = (mY - offY) / screenSize.y;
					// The playback time in ms at the touch; the play and done buttons appear only
					// after the first touch.
					offsetTime = videoView.getCurrentPosition();
					seek_play.setVisibility(View.VISIBLE);
					seek_done.setVisibility(View.VISIBLE);
	                break;
				}
            // Returning false leaves the event to the VideoView as well.
            return false;
        }});
		
		seek_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		seek_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If offsetTime is 5000, the bomb waits 2100 ms while the video plays, then flies
				// 2900 ms and lands at 5000. If offsetTime is 1000, waitTime is -1900, so the bomb
				// flies now and the video starts 1900 ms later, landing at video time 1000.
				int waitTime = offsetTime - BOMB_LENGTH;
				int playDelay = BOMB_LENGTH - offsetTime;
				if(waitTime >= 0)
				{
					initAnimation(waitTime, rX, rY);
					// playVideo sets the path again, so playback restarts from the beginning.
					playVideo();
				}
				else
				{
					// Touch was earlier than the bomb length: start the bomb now and delay the video
					initAnimation(0, rX, rY);
					mHandler.postDelayed(new Runnable() { 
					     public void run() { 
					          playVideo();
					     } 
					}, playDelay);
				}
			}
		});
		
		seek_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSendContact();
			}
		});
	}
	
	/**
	 * Targets left of the middle start at 1.1, just beyond the right edge; other targets start at
	 * -0.1, beyond the left edge. The bomb therefore always crosses toward its target from the far
	 * side.
	 */
	private float getRelativeStartX(float mX)
	{
		float r = -0.1f;
		if(mX < 0.5)
			r = 1.1f;
		return r;
	}
	
	/**
	 * The same rule applies vertically: targets in the top half start below the bottom edge.
	 */
	private float getRelativeStartY(float mY)
	{
		float r = -0.1f;
		if(mY < 0.5)
			r = 1.1f;
		return r;
	}
	
	private void playVideo() {
		videoView.setVideoPath(getOutPutVideoUrl());
		// The bar uses a 0–100 scale, matching the percentage the updater sets.
		seekBar.setProgress(0);
		seekBar.setMax(100);
		videoView.start();
		updateProgressBar();
	}
	
	public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
	
	/**
	 * Reposts itself every 100 ms until it is removed from mHandler, at the latest in onDestroy.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
       public void run() {
           long totalDuration = videoView.getDuration();
           long currentDuration = videoView.getCurrentPosition();
           // The percentage from utils is applied on the 0–100 scale set in playVideo.
           int progress = utils.getProgressPercentage(currentDuration, totalDuration);
           seekBar.setProgress(progress);
           mHandler.postDelayed(this, 100);
       }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the progress updates and a delayed video start.
		mHandler.removeCallbacksAndMessages(null);
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Updates pause while the thumb is dragged so they don't fight the user.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = videoView.getDuration();
        // The bar's 0–100 progress is turned back into a position in ms for seekTo, and the
        // updater then resumes.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        videoView.seekTo(currentPosition);
        updateProgressBar();
    }
	
	private void showSendContact() {
		Intent intent = new Intent(this, ContactListActivity.class);
		// "v" marks the item as a video; the extras carry everything needed to replay the bomb at
		// the same time and place.
		intent.putExtra("type", "v");
		intent.putExtra("count_max", READ_NUM);
		intent.putExtra("time", offsetTime);
		intent.putExtra("mX", rX);
		intent.putExtra("mY", rY);
		intent.putExtra("bomb", BOMB_TYPE);
		startActivity(intent);
	}
	
	/**
	 * Returns the fixed ZP.mp4 path in the public Pictures/Zicpix folder. The folder is created if
	 * it is absent, and null is returned when that fails.
	 */
	private static String getOutPutVideoUrl() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zicpix");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("Zicpix", "failed to create directory");
                return null;
            }
        }

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "ZP.mp4");
        return mediaFile.getPath();
    }
	
	public static void sendCallBack()
	{
		// Finishes the VideoPlayer whose onCreate ran most recently, if it is still there.
		if (activity != null) {
			activity.finish();
		}
	}
	
	private void calPrefix()
	{
		// The comparisons are exact, so a density such as 1.3 leaves the prefix unchanged.
		float density = activity.getResources().getDisplayMetrics().density;
		if (density == 1.5f) {
		    prefix = "h";
		}
		if (density == 2.0f) {
		    prefix = "x";
		}
		if (density >= 3.0f) {
		    prefix = "xx";
		}
	}
}
