/*
 * Lets a new user sign up with a display name, email and password. The sign-up button checks that
 * all three fields are filled, hides the keyboard, disables itself for 30 seconds and posts the
 * fields to the register_email endpoint. On a successful reply the callback saves the returned uid
 * and token in the shared "MyPref" preferences, marks the account as not Facebook and asks
 * MainActivity to show the verify screen. The back button returns to the splash screen, and
 * onAttach keeps the host activity as the context for the validation toast.
 */
package com.welrovel.zicpix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEmailFragment extends Fragment {
	
	private Button loginBtn;
	private EditText email , display_name , password ;
	private ImageButton backBtn;
	private AQuery aq;
	
	/**
	 * Host cast to MainActivity in onCreateView, so switching screens needs MainActivity as the
	 * host.
	 */
	private MainActivity activity;
	
	private SharedPreferences mPrefs;
	
	private String uid, token;
	
	SharedPreferences.Editor editor;		
	private FragmentActivity myContext;
	
	/**
	 * Opaque gray shown while the button is disabled, and opaque black once it is enabled again.
	 */
	private static final int COLOR_DISABLE = 0xffaaaaaa;
	private static final int COLOR_ENABLE = 0xff000000;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		activity = (MainActivity) getActivity();
		
		aq = new AQuery(getActivity().getApplicationContext());

		mPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		uid = mPrefs.getString("uid", "");
		token = mPrefs.getString("token", "");
		
		View view = inflater.inflate(R.layout.fragment_register_email, container, false);
		
		display_name  = (EditText) view.findViewById( R.id.display_name );	
		email  = (EditText) view.findViewById( R.id.email );	
		password  =	(EditText) view.findViewById( R.id.password );	
		loginBtn  = (Button) view.findViewById( R.id.loginBtn );	
		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v ) {
	        
				// Only a length check: any non-empty text in each field passes, and failing it
				// shows a toast without sending anything.
				if ( 
						display_name.getText().length() > 0 &&
						email.getText().length() > 0 &&
						password.getText().length() > 0) {

					hideSoftKeyboard(activity);
					
					// Disabling blocks repeat taps from sending more registrations while one is
					// pending or shortly after.
					loginBtn.setEnabled(false);
					loginBtn.setTextColor(COLOR_DISABLE);

					register_email();	

					// Re-enable the button after 30 seconds
					final Timer buttonTimer = new Timer();
					// The task runs on the Timer's own thread, so the button change is posted to
					// the UI thread.
					buttonTimer.schedule(new TimerTask() {

					    @Override
					    public void run() {
					        // The timer's one task is done, so its thread ends here.
					        buttonTimer.cancel();
					        // getActivity() is null once the fragment is detached, and then the
					        // button is left as it is.
					        if(getActivity() != null)
					            getActivity().runOnUiThread(new Runnable() {

					                @Override
					                public void run() {
					                    loginBtn.setEnabled(true);
										loginBtn.setTextColor(COLOR_ENABLE);
					                }
					            });
					    }
					}, 30000);	            
					
				}else{
					Toast.makeText( myContext , "Please check fields", Toast.LENGTH_SHORT).show();
				}
	        	
	        }
	    });
		
		backBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	activity.showSplashFragment();
	        }
	    });
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
	  // Kept as the context for the "Please check fields" toast.
	  myContext=(FragmentActivity) activity;
	  super.onAttach(activity);
	}	
	
	private void register_email() {
		
		Map<String, Object> params = new HashMap<String, Object>();
		String url = ZicpixApplication.getUrl() + "register_email";
		
		params.put("key", ZicpixApplication.getKey());
		params.put("email", email.getText());
		params.put("name", display_name.getText());
		params.put("password", password.getText());
		
		Log.d("url", url);
		// Only the names: the values hold the password and the app key.
		Log.d("params", params.keySet().toString());
		
		aq.ajax(url, params, JSONObject.class , new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				
				if(json!=null){
					// the response carries the session token, so only the result flag is logged
					Log.d("register_email", "done:" + json.opt("done"));
					try {
						
						// A reply without "done" throws JSONException, which is only printed, so
						// nothing is saved and the screen stays.
						Boolean flag = (Boolean) json.get("done");
						
						if( flag ){

							// commit writes before returning, so the new session is stored before
							// the screen switches.
							editor = mPrefs.edit();
							editor.putString("uid", json.get("uid").toString() );
							editor.putString("token", json.get("token").toString() );
							editor.putString("is_fb", "false" );
							editor.commit();
							
							activity.showVerifyFragment();
							
						}else{
							
							Toast.makeText( activity.getApplicationContext() ,"Password incorrect", Toast.LENGTH_SHORT ).show();
							
						}
													
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}else{
					// A failed request only logs the status code; the timer still enables the
					// button again after 30 seconds.
					Log.d("register_email", "Error:"+ status.getCode());
				}
			}
		});	
	}
	
	/**
	 * Closes the soft keyboard using the window token of the currently focused view; being static,
	 * it needs the activity passed in.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager =
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(
	        activity.getCurrentFocus().getWindowToken(), 0);
	}	
	
}
