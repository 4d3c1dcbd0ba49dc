/*
 * Shows a received picture message full screen and counts the viewing against the message's read
 * limit. onCreate reads uid and token from the "MyPref" preferences and the message id from the
 * intent, builds the screen, starts the download and opens the local DBHelper. When the download
 * callback gets a file it decodes it into the image view and then calls updateDB, which either
 * raises the stored read count or deletes the message row once the limit is reached. onDestroy
 * closes the database.
 */
package com.welrovel.zicpix;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.CallbackManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessagePictureActivity extends Activity {

	private Activity activity;
	private AQuery aq;
	private ImageButton btn;
	private ImageView img;
	
	private SharedPreferences mPrefs;
	
	private String uid, token;
	
	private int mid;
	
	private ProgressBar progress;
	
	DBHelper db;

	SharedPreferences.Editor editor;

	private CallbackManager callbackManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		activity = this;
		
		aq = new AQuery(getApplicationContext());
		// uid and token are the session values that registration writes to these preferences; a
		// missing key gives an empty string, which is still sent to the server.
		mPrefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		uid = mPrefs.getString("uid", "");
		token = mPrefs.getString("token", "");
		
		Intent intent = getIntent();
		// Without a "mid" extra the id falls back to 1, so both the request and the database
		// update then target message 1.
		mid = intent.getIntExtra("mid", 1);
		Log.d("mid", "MID: " + mid);
		
		setContentView(R.layout.message_picture);
		
		img = (ImageView) findViewById(R.id.imageView);
		btn = (ImageButton) findViewById(R.id.imageButton);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		progress.setVisibility( View.INVISIBLE );
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Hides the status bar; together with the hidden action bar this lets the picture fill the
		// screen.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		getImage();
		
		openDB();
		
	}
	
    private void getImage() {

        Map<String, Object> params = new HashMap<String, Object>();
        String url = ZicpixApplication.getUrl() + "messageFile";
        
		params.put("key", ZicpixApplication.getKey());
		params.put("uid", uid);
		params.put("token", token);
		params.put("mid", mid);
		
        // progress(progress) lets AQuery show the hidden progress bar while the file downloads and
        // hide it again afterwards; the reply body arrives as a File.
        aq.progress(progress).ajax(url, params, File.class, new AjaxCallback<File>() {   
        	
            @Override
            public void callback(String url, File file, AjaxStatus status) {
            	
            	if(file != null){
                    Log.d("get_image", "File:" + file.length() + " : " + file + " " + status);
                    Log.d("get_image", file.getAbsolutePath() + " " + file.exists());
                    
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    img.setImageBitmap(myBitmap);
                    
                    // The viewing is counted only after a file arrived, so a failed download
                    // leaves the read count unchanged.
                    updateDB();
                    
            	}else{
                    Log.d("get_image", "Failed " + status);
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
	
	/**
	 * Counts one more viewing: with count_read 2 and count_max 3 the new count 3 reaches the limit
	 * and the row is deleted; with count_read 0 the value 1 is stored.
	 */
	private void updateDB(){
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
		// Closes the DBHelper opened in onCreate.
		closeDB();
		activity = null;
	}
	
}
