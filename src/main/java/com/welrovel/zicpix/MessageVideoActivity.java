/*
 * Plays a received video message with an animated fruit bomb that flies onto the picture and lands
 * at the moment and spot the sender chose. onCreate picks an asset density prefix, reads the
 * session from preferences and the message id from the intent, then calls getMessageInfo. Its
 * callback reads the landing point mX/mY, the landing time and the bomb type, builds the GIF view
 * and only then fetches the video file. The video callback schedules the bomb animation and the
 * video start so they line up, and counts the viewing in the local database the same way as the
 * picture screen.
 */
package com.welrovel.zicpix;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.CallbackManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageVideoActivity extends Activity {

	private Activity activity;
	private AQuery aq;
	private ImageButton btn;
	private GifDecoderView bombView;
	
	private SharedPreferences mPrefs;
	
	private String uid, token;
	
	/**
	 * offsetTime is the video time in ms at which the bomb should land.
	 */
	private int mid, offsetTime;
	
	/**
	 * Landing point as fractions of the parent layout's width and height, because the flight
	 * animation uses RELATIVE_TO_PARENT.
	 */
	private float mX, mY;
	
	private RelativeLayout controlView;
	private ProgressBar progress;
	private VideoView vdo;
	
	InputStream stream = null;
	private int offX = 80;
	private int offY = 65;
	
	private Point screenSize;
	
	private Handler handler = new Handler();
	
	DBHelper db;

	SharedPreferences.Editor editor;

	private CallbackManager callbackManager;
	
	TranslateAnimation waitAnimation;
	TranslateAnimation translateAnimation;
	AlphaAnimation alphaAnimation;
	AnimationSet animationSet;
	
	/**
	 * Asset name prefix chosen by calPrefix from the screen density; "m" stays when calPrefix
	 * matches no density.
	 */
	private static String prefix = "m";
	
	/**
	 * Flight time of the bomb in ms; the landing time math and the start of the fade both use it.
	 */
	private final int BOMB_LENGTH = 2900;
	
	private int BOMB_TYPE;
	private int BOMB_TYPE_BANANA = 1;
	private int BOMB_TYPE_CHERRY = 2;
	private int BOMB_TYPE_COCONUT = 3;
	private int BOMB_TYPE_FRIES = 4;
	private int BOMB_TYPE_PIE = 5;
	private int BOMB_TYPE_PINEAPPLE = 6;
	
	/**
	 * Index 0 is an empty placeholder so that bomb codes 1 to 6 from the server index their GIF
	 * names directly.
	 */
	private List<String> bomb_arr = new ArrayList<String>();
	
	private final String bomb_banana = "banana.gif" ;	
	private final String bomb_cherry = "cherry.gif" ;	
	private final String bomb_coconut = "coconut.gif" ;	
	private final String bomb_fries = "fries.gif"	;
	private final String bomb_pie = "pie.gif" ;	
	private final String bomb_pineapple = "pineapple.gif";
    
    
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

		// calPrefix reads resources through activity, so it must run after activity is set.
		calPrefix();
		
		initScreen();
		
		aq = new AQuery(getApplicationContext());
		mPrefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		uid = mPrefs.getString("uid", "");
		token = mPrefs.getString("token", "");

		Intent intent = getIntent();
		mid = intent.getIntExtra("mid", 1);
		Log.d("mid", "MID: " + mid);
		
		setContentView(R.layout.message_video);
				
		vdo = (VideoView) findViewById(R.id.videoView);
		btn = (ImageButton) findViewById(R.id.imageButton);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		controlView = (RelativeLayout) findViewById(R.id.controlView);

		progress.setVisibility( View.INVISIBLE );
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		// The video is fetched from inside this call's callback, so the bomb data is known before
		// playback is timed.
		getMessageInfo();
		
		openDB();
		
	}
	
	private void getMessageInfo(){
		
		Map<String, Object> params = new HashMap<String, Object>();
		String url = ZicpixApplication.getUrl() + "messageRead" ;
		
		params.put("key", ZicpixApplication.getKey());
		params.put("uid", uid);
		params.put("token", token);
		params.put("mid", mid);
		
		aq.ajax( url, params, JSONObject.class , new AjaxCallback<JSONObject>() {
		
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				
				if(json!=null){
					
					Log.d("read", json.toString());					
					
					try {
						
						JSONObject info = json.getJSONObject("message");

						// A missing field throws JSONException, which is only printed, so neither
						// the bomb nor the video is loaded.
						mX = Float.parseFloat(info.getString("mX"));
						mY = Float.parseFloat(info.getString("mY"));
						offsetTime = info.getInt("time");
						BOMB_TYPE = info.getInt("bomb");
						
						// initBomb must run first: the video callback animates bombView, which
						// initBomb creates.
						initBomb();
						getVideo();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}else{
					Log.d("read", "Error:"+ status.getCode());
				}
			}
		});
	}
	
    private void getVideo() {

        Map<String, Object> params = new HashMap<String, Object>();
        String url = ZicpixApplication.getUrl() + "messageFile";
        
		params.put("key", ZicpixApplication.getKey());
		params.put("uid", uid);
		params.put("token", token);
		params.put("mid", mid);
		
        aq.progress(progress).ajax(url, params, File.class, new AjaxCallback<File>() {   
        	
            @Override
            public void callback(String url, File file, AjaxStatus status) {
            	
            	if(file != null){
                    Log.d("get_video", "File:" + file.length() + " : " + file + " " + status);
                    Log.d("get_video", file.getAbsolutePath() + " " + file.exists());
                    
                    vdo.setVideoPath(file.getAbsolutePath());

                    // If offsetTime is 5000, waitTime is 2100. The bomb waits 2100 ms and then
                    // flies for 2900 ms while the video starts at once, so it lands at 5000. If
                    // offsetTime is 1000, the bomb flies at once and the video starts 1900 ms
                    // later, so it lands at the video's 1000 ms.
                    int waitTime = offsetTime - BOMB_LENGTH;
                    int playDelay = BOMB_LENGTH - offsetTime;
                    
                    if( waitTime >= 0 ){
                        
                        initAnimation(waitTime , mX , mY);
                        
                    	vdo.start();
                    	
                    }else{
	                    initAnimation(0 , mX , mY);

	                    // Hold the video back so the bomb lands at the recorded time
	                    handler.postDelayed(new Runnable() {
	                        public void run() {
	                        	vdo.start();
	                        }
	                    }, playDelay );
	                    
                	}
                    
                    updateDB();
                    
            	}else{
                    Log.d("get_video", "Failed " + status);
            	}
            }
        });
    }
	
	private void openDB() {
		db = new DBHelper(activity);
	}
	
	private void closeDB() {
		db.close();
	}
	
	private void updateDB(){
		// Same read-limit rule as the picture screen: the row is deleted once count_read + 1
		// reaches count_max, otherwise the new count is stored.
		MessageHolder mh = db.messageGet(mid);
		
		Integer count = mh.count_read;
		
		if (count + 1 >= mh.count_max){
			db.messageDelete(mid);
		}else{
			db.messageUpdate(mid, count + 1);
		}
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// A video start still held back is dropped with the screen.
		handler.removeCallbacksAndMessages(null);
		closeDB();
		activity = null;
	}
	
	private void initScreen(){
		// Stores the display size in pixels in screenSize.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);
	}
	
	/**
	 * Starts the bomb just outside the edge opposite its landing point: x 0.3 starts at 1.1, past
	 * the right edge, while x 0.5 or more starts at -0.1, past the left edge.
	 */
	private float getRelativeStartX(float x){
		return (x < .5) ? 1.1f : -.1f ;
	}

	/**
	 * Same rule vertically: a landing point in the top half starts below the bottom edge, any
	 * other starts above the top edge.
	 */
	private float getRelativeStartY(float y){
		return (y < .5) ? 1.1f : -.1f ;
	}

	private void initBomb(){
		
		try {
			// The asset name is the prefix plus the GIF name, so prefix "x" with type 2 opens
			// "xcherry.gif". If opening fails the exception is only printed and the view gets the
			// stream field's earlier value, null on first use.
			stream = getAssets().open( prefix + bomb_arr.get( BOMB_TYPE ) );
		} catch (IOException e) {
			e.printStackTrace();
		}
		bombView = new GifDecoderView(this, stream);
		// Added hidden; initAnimation makes it visible when the flight is scheduled.
		bombView.setVisibility(View.INVISIBLE);
		controlView.addView(bombView);
	}
	
	/**
	 * Builds one animation set on bombView in three timed stages: a hold of time ms, a flight of
	 * BOMB_LENGTH ms from off screen to (x, y), then a 500 ms fade. With time 2100 the flight runs
	 * from 2100 to 5000 ms and the fade from 5000 to 5500 ms.
	 */
	private void initAnimation( int time , float x , float y ) {

		bombView.setVisibility(View.VISIBLE);
		animationSet = new AnimationSet(true);	
        
        // Start and end offsets are both -100 px, so this stage moves nothing; it only marks out
        // the hold, and its listener starts the GIF when the hold ends.
        waitAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE , -100.0f,
                TranslateAnimation.ABSOLUTE, -100.0f,
                TranslateAnimation.ABSOLUTE, -100.0f,
                TranslateAnimation.ABSOLUTE, -100.0f ); 
		waitAnimation.setDuration( time );        
        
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
        
        translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT , getRelativeStartX( x ),
                TranslateAnimation.RELATIVE_TO_PARENT , x,
                TranslateAnimation.RELATIVE_TO_PARENT , getRelativeStartY( y ),
                TranslateAnimation.RELATIVE_TO_PARENT , y ); 
        translateAnimation.setDuration( BOMB_LENGTH );        
        // The start offset delays the flight until the hold is over; positions run from
        // getRelativeStartX/Y to the landing point as fractions of the parent.
        translateAnimation.setStartOffset( time );        
        animationSet.addAnimation(translateAnimation);        
        
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset( time + BOMB_LENGTH );
		// Hides the view once the fade ends, so the bomb is gone when the set finishes.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
            	bombView.setVisibility( View.INVISIBLE );
            }
        });
        animationSet.addAnimation(alphaAnimation);
        
        bombView.startAnimation(animationSet);
        
    }
	
	/**
	 * Maps density to an asset prefix: exactly 1.5 gives "h", exactly 2.0 gives "x", 3.0 or more
	 * gives "xx"; any other value, such as 1.0, leaves the current prefix.
	 */
	private void calPrefix(){
		
		float density = activity.getResources().getDisplayMetrics().density;
		
		if(density == 1.5f)
			prefix = "h";
		
		if(density == 2.0f)
			prefix = "x";
		
		if(density >= 3.0f)
			prefix = "xx";
		
	}
	
}
