/*
 * Hosts six screens declared in the layout and picks the one to show from flags in the "MyPref"
 * SharedPreferences and from whether a Facebook access token exists. onResumeFragments rereads the
 * flags and routes on each resume, and the token tracker routes again when the login changes while
 * resumed. With a token but no stored uid or token, registerFB fetches the profile through a Graph
 * me request. registerFB_save then posts it to the server, stores the returned uid and token and
 * opens the verify screen. showFragment does nothing unless isResumed is set, which onResume and
 * onPause keep current.
 */
package com.welrovel.zicpix;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {	
	private MainFragment mainFragment;
	
	public final static String EXTRA_MESSAGE = "com.welrovel.zicpix.MESSAGE";
	
	private static final String USER_SKIPPED_LOGIN_KEY = "user_skipped_login";
	private final String TAG = "ACT";
	
	/**
	 * Indices into fragments, which onCreate binds to the layout's fragments; FRAGMENT_COUNT is
	 * one past the last index, so 6.
	 */
	private static final int SPLASH         = 0;
    private static final int EMAIL          = 1;
    private static final int VERIFY         = 2;
    private static final int MAIN   	    = 3;
    private static final int SETTINGS       = 4;
    private static final int INSTRUCTION    = 5;
    private static final int FRAGMENT_COUNT = INSTRUCTION +1;
  
    private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];
    /**
     * Gate for showFragment: true only between onResume and onPause, so no fragment transaction is
     * committed outside that window.
     */
    private boolean isResumed = false;
    /**
     * Written in onSaveInstanceState and read back in onCreate when the activity is recreated.
     */
    private boolean userSkippedLogin = false;
    
    
    //GCM
    public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	  
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	Context context;

	String regid;
	
	/**
	 * Set while a register_fb POST is in flight, so a second profile reply does not start another
	 * POST.
	 */
	private Boolean is_registering;
	
	 private CallbackManager callbackManager;
	 private AccessTokenTracker accessTokenTracker;
	 /**
	  * Copies of stored preference strings. A missing key reads as "", so the compareTo checks
	  * against "true" or "false" never see null.
	  */
	 private String uid;
	 private String token;
	 private String is_sync;
	 private String is_verified;
	 private String is_fb;
	 private String is_read;
	 
	 private AQuery aq;
	 
	 private SharedPreferences mPrefs;
	 SharedPreferences.Editor editor; 
	
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
	     
	     
	     if (savedInstanceState != null) {
	         userSkippedLogin = savedInstanceState.getBoolean(USER_SKIPPED_LOGIN_KEY);
	     }
	    
	     callbackManager = CallbackManager.Factory.create();
	     
	     aq = new AQuery(getApplicationContext());
	     // Same preferences file that registerFB_save writes; onResumeFragments reads these values
	     // again.
	     mPrefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		 uid = mPrefs.getString("uid", "");	
		 token = mPrefs.getString("token", "");
		 is_fb = mPrefs.getString("is_fb", "");
		 is_verified = mPrefs.getString("is_verified", "");
		 is_sync = mPrefs.getString("is_sync", "");
		 is_read = mPrefs.getString("is_read", "");
		 
		 is_registering = false;
		 
		 
	     // On login or logout while resumed, pops each back-stack entry, such as Settings, and
	     // then routes with the same rules as onResumeFragments.
	     accessTokenTracker = new AccessTokenTracker() {
	         @Override
	         protected void onCurrentAccessTokenChanged
	                 (AccessToken oldAccessToken,
	                   AccessToken currentAccessToken) {
	        	 
	        	 if (isResumed) {
	        	 
	 	             FragmentManager manager = getSupportFragmentManager();
	 	             int backStackSize = manager.getBackStackEntryCount();
	 	             // popBackStack is asynchronous, so the loop queues one pop for each entry
	 	             // counted before it started.
	 	             for (int i = 0; i < backStackSize; i++) {
	 	                 manager.popBackStack();
	                 }
	                 if (currentAccessToken != null) {
	 	            	 if (uid.length() == 0 || token.length() == 0) {
	 	            		 registerFB();
	 	            	 }
	 	                 
	 	            	 if (is_verified.compareTo("true")==0 ) {
	 	            		 if (is_read.compareTo("true")==0) {
	 	            			 showFragment(MAIN, false);
	 	            		 }
	 	            		 else {
	 	 	            		 showFragment(INSTRUCTION, false);
	 	 	            	 }
	 	            		 
	 	            	 } else {
	 	            		 showFragment(VERIFY, false);
	 	            	 }
	                 
	 	            	 
	 	             } else {
	 	            	 // Without a token, only an account stored with is_fb "false" gets past
	 	            	 // the splash screen; an empty is_fb, as on first launch, leads to SPLASH.
	 	            	 if (is_fb.compareTo("false")==0) {
	 	            		if (is_verified.compareTo("true")==0 ) {
	 	            			if (is_read.compareTo("true")==0) {
		 	            			 showFragment(MAIN, false);
		 	            		}
	 	            			else {
	 	 	 	            		 showFragment(INSTRUCTION, false);
	 	 	 	            	}
	 	            		 } else {
		 	            		 showFragment(VERIFY, false);
		 	            	 }
	 	            	 }
	 	            	 else {
	 	            		 showFragment(SPLASH, false);
	 	            	 }
	 	             }
	             }
	         }
	     };
	     
	     setContentView(R.layout.activity_main);

	     FragmentManager fm = getSupportFragmentManager();

	     LoginFragment loginFragment = (LoginFragment) fm.findFragmentById(R.id.loginFragment);
	     mainFragment = (MainFragment) fm.findFragmentById(R.id.mainFragment);
	     
	     fragments[SPLASH]    = loginFragment;
	     fragments[EMAIL]     = fm.findFragmentById(R.id.emailFragment);
	     fragments[VERIFY]    = fm.findFragmentById(R.id.verifyFragment);
	     fragments[MAIN]      = fm.findFragmentById(R.id.mainFragment);
	     fragments[SETTINGS]  = fm.findFragmentById(R.id.settingFragment);
	     fragments[INSTRUCTION] = fm.findFragmentById(R.id.instructionFragment);
	     
	     // Every screen starts hidden; the first routing then shows one of them.
	     FragmentTransaction transaction = fm.beginTransaction();
	         for(int i = 0; i < fragments.length; i++) {
	             transaction.hide(fragments[i]);
	         }
	     transaction.commit();

	     loginFragment.setSkipLoginCallback(new LoginFragment.SkipLoginCallback() {
	         @Override
	         public void onSkipLoginPressed() {
	         };
	     });
	     
	     

	     int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
	     View decorView = getWindow().getDecorView();
	     decorView.setSystemUiVisibility(uiOptions);
	     
	     ActionBar actionBar = getActionBar();
	     actionBar.hide();
	        
	 }
	 
	 @Override
	 public void onResume() {
	     super.onResume();
	     isResumed = true;

	     // Reports app activation, and deactivation in onPause, to the Facebook SDK's app-event
	     // logging.
	     AppEventsLogger.activateApp(this);
	 }

	 @Override
	 public void onPause() {
	     super.onPause();
	     isResumed = false;

	     AppEventsLogger.deactivateApp(this);
	 }
	 
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     callbackManager.onActivityResult(requestCode, resultCode, data);
	 }

	 @Override
	 public void onDestroy() {
	     super.onDestroy();
	     // Stops token tracking so the tracker no longer calls into this destroyed activity.
	     accessTokenTracker.stopTracking();
	 }
	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	     outState.putBoolean(USER_SKIPPED_LOGIN_KEY, userSkippedLogin);
	 }
	 
	 
	 @Override
	 protected void onResumeFragments() {
	     // Runs after onResume has set isResumed, so the showFragment calls below take effect. The
	     // flags are read again because they can change after onCreate, for example when
	     // registerFB_save stores uid, token and is_fb.
	     super.onResumeFragments();
	    
	     mPrefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		 uid = mPrefs.getString("uid", "");	
		 token = mPrefs.getString("token", "");
		 is_fb = mPrefs.getString("is_fb", "");
		 is_verified = mPrefs.getString("is_verified", "");
		 is_read = mPrefs.getString("is_read", "");
		
		 
	     
		 // Example: a token, a stored uid and token, is_verified "true" and is_read "" skip
		 // registration and show INSTRUCTION.
		 if (AccessToken.getCurrentAccessToken() != null) {
        	 // Registration is started but not awaited. The screen below is chosen from the
        	 // current flags, and the reply may later switch to VERIFY.
        	 if (uid.length() == 0 || token.length() == 0) {
        		 registerFB();
        	 }
        	 
             
        	 if (is_verified.compareTo("true")==0 ) {
        		 if (is_read.compareTo("true")==0) {
        			 showFragment(MAIN, false);
        		 }
        		 else {
 		            	 showFragment(INSTRUCTION, false);
 		         }
        		 
 		     } else {
 		    	 showFragment(VERIFY, false);
 		     }
            
        	 
         } else {
        	 if (is_fb.compareTo("false")==0) {
        		if (is_verified.compareTo("true")==0 ) {
        			if (is_read.compareTo("true")==0) {
            			 showFragment(MAIN, false);
		            }
        			else {
	            		 showFragment(INSTRUCTION, false);
	            	}
        		 } else {
        			 showFragment(VERIFY, false);
 		     	 }
        	 }
        	 else {
        		 showFragment(SPLASH, false);
        	 }
         } 
	 }
	    
	 public void showSettingsFragment() {
		 showFragment(SETTINGS, true);
	 }
	 
	 public void showSplashFragment() {
		 showFragment(SPLASH, false);
	 }
	    
	 public void showVerifyFragment() {
		 showFragment(VERIFY, false);
	 }
	 
	 public void showEmailFragment() {
		 showFragment(EMAIL, false);
	 }	 
	    
	    
	 
	    
	 /**
	  * Exactly one fragment is left visible. Only Settings is pushed on the back stack, so Back
	  * returns from it to the previous screen: that entry hides only the screen that shows, since
	  * Back shows again every fragment it hid. A server reply that comes while the activity is not
	  * resumed shows nothing: onResumeFragments shows the screen from the stored flags.
	  */
	 private void showFragment(int fragmentIndex, boolean addToBackStack) {
	     if (!isResumed) {
	         return;
	     }
	     FragmentManager fm = getSupportFragmentManager();
	     FragmentTransaction transaction = fm.beginTransaction();
	     Log.d(TAG, "index"+fragmentIndex);
	     // Example: from MAIN, showing SETTINGS with the back stack hides only MAIN, since the
	     // rest are already hidden, so Back shows MAIN and hides SETTINGS again.
	     for (int i = 0; i < fragments.length; i++) {
	         if (i == fragmentIndex) {
	             transaction.show(fragments[i]);
	         } else if (!addToBackStack || !fragments[i].isHidden()) {
	             transaction.hide(fragments[i]);
	         }
	     }
	     if (addToBackStack) {
	         transaction.addToBackStack(null);
	     }
	     transaction.commit();
	 }
	 
	 
	 
	 /**
	  * Requests the current user's profile from the Graph API and maps it to the server's fields.
	  * "male" and "female" become "M" and "F", other values pass unchanged, and a missing birthday
	  * stays "0000-00-00". is_registering is checked in the reply, so two calls send two Graph
	  * requests, but only a reply that arrives with no POST pending starts one.
	  */
	 private void registerFB() {
		 
		 AccessToken accessToken = AccessToken.getCurrentAccessToken();
	     GraphRequest request = GraphRequest.newMeRequest( accessToken,
	    	 new GraphRequest.GraphJSONObjectCallback() {
             @Override
             public void onCompleted(JSONObject user, GraphResponse response) {
            	 // A null user means no profile came back, so nothing is sent or stored.
            	 if (user != null) {
            		 
            		 String fb_id = user.optString("id");
            		 String display = user.optString("name");
            		 String email = user.optString("email");
            		 
            		 String gender;
            		 try {
	            		 gender = user.optString("gender");
	            		 if (gender.compareTo("male") == 0) gender = "M";
	            		 if (gender.compareTo("female") == 0) gender = "F";
            		 } catch (NullPointerException e) {
            			 gender = "";
            		 }
            		 
            		 String dob = "0000-00-00";
            		 try {
	            		 dob = user.optString("birthday", dob);
            		 } catch (NullPointerException e) {
            			 dob = "0000-00-00";
            		 }
            		 
            		Log.d("register_fb", user.toString());
            		
            		if (is_registering == false) {
            			registerFB_save(email, display, gender, dob, fb_id);
            		}
            		
            	 } else {
            		 Log.d("tag", "null user");
            	 }
             }
		 });
	     request.executeAsync();
		 
	 }
	 
	 /**
	  * Posts the profile and the app key to the server's register_fb endpoint. If the reply's done
	  * flag is true, it stores uid, token and is_fb "true", commits, and shows VERIFY when the
	  * activity is resumed. is_registering is cleared after every reply, successful or not, so a
	  * later registerFB can retry.
	  */
	 private void registerFB_save(String email, String display, String gender, String dob, String fb_id) {
		 is_registering = true;
		 
		 Map<String, Object> params = new HashMap<String, Object>();
		 String u = ZicpixApplication.getUrl() + "register_fb";
		 params.put("key"    , ZicpixApplication.getKey());
		 params.put("email"  , email);
 		 params.put("name"   , display);
 		 params.put("gender" , gender);
 		 params.put("dob"    , dob);
 		 params.put("fb_id"  , fb_id);
 		  
 		 // Passing a params map makes AQuery send a POST; the callback runs when the reply or an
 		 // error arrives.
 		 aq.ajax(u, params, JSONObject.class, new AjaxCallback<JSONObject>() {
 			@Override
 	  		public void callback(String url, JSONObject json, AjaxStatus status) {
 				if (json != null) {
 					// the response carries the session token, so only the result flag is logged
 					Log.d("register_fb_server", "done:" + json.opt("done"));
 				} else {
 					Log.d("register_fb_server", "Error:" + status.getCode());
 				}
 				
 				try {
	 	 			// A null reply counts as not done. A reply without "done" throws
	 	 			// JSONException, which is caught below, so nothing is stored.
	 	 			boolean done     = json != null && (Boolean) json.get("done");
 	 				
	 	 			if (done == true) {
	 	 				
		 	 			editor = mPrefs.edit();
		 	 			editor.putString("uid"      , json.get("uid").toString());
	 	 				editor.putString("token"    , json.get("token").toString());
	 	 				editor.putString("is_fb"    , "true");
	 	 				
	 	 				// commit writes synchronously before the screen changes, so a resume right
	 	 				// after routes with the new values.
	 	 				editor.commit();
	 	 			
	 	 				showFragment(VERIFY, false);
	 	 			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
 			
 				is_registering = false;
 			}
 		});
		 
		 
	 }
	 
}
