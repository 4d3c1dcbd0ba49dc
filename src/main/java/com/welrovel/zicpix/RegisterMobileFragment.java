/*
 * Registers and verifies a phone number through a fragment, running in two steps. The dial code is
 * filled in from the SIM country using the CountryCodes resource table. Tapping the dial code
 * opens DialcodeListActivity, and the static setDialcode lets another screen write the chosen code
 * back. The send and verify buttons each post the form, together with the uid and token read from
 * the "MyPref" preferences, to the register_mobile or register_verify endpoint. A server reply
 * whose "done" is true stores is_verified="true" and restarts the host activity.
 */
package com.welrovel.zicpix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class RegisterMobileFragment extends Fragment{
	
	/**
	 * These are static so the static setDialcode can reach them; each onCreateView rebinds all
	 * five to the newest inflated layout.
	 */
	private static TextView dialcode;
	private static EditText mobile;
	private static EditText code;
	private static Button sendBtn;
	private static Button verifyBtn;
	private AQuery aq;
	private MainActivity activity;
	private FragmentActivity myContext;
	private SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    private String uid;
    private String token;
    /**
     * ARGB: grey text marks a disabled button, opaque black an enabled one.
     */
    private static final int COLOR_DISABLE = 0xffaaaaaa;
    private static final int COLOR_ENABLE = 0xff000000;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The host must be a MainActivity, or this cast throws.
		activity = (MainActivity)getActivity();
        aq = new AQuery(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.fragment_register_mobile, container, false);
		dialcode = (TextView)view.findViewById(R.id.dialcode);
		mobile = (EditText)view.findViewById(R.id.mobile);
		code = (EditText)view.findViewById(R.id.code);
		sendBtn = (Button)view.findViewById(R.id.sendBtn);
		verifyBtn = (Button)view.findViewById(R.id.verifyBtn);
		
		dialcode.setText(getCountryDialCode());
		
		dialcode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DialcodeListActivity.class);
				startActivity(intent);
			}
		});
		
		sendBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; only the length is checked, so spaces count as
				// input.
				if (dialcode.getText().length() > 0 && mobile.getText().length() > 0) {
					hideSoftKeyboard(activity);
					// The button stays off for 30000 ms whatever the request returns; the timer
					// below turns it back on.
					sendBtn.setEnabled(false);
					sendBtn.setTextColor(COLOR_DISABLE);
					register_mobile();
					final Timer buttonTimer = new Timer();
					buttonTimer.schedule(new TimerTask() {
					    @Override
					    public void run() {
					    	// The timer's one task is done, so its thread ends here.
					    	buttonTimer.cancel();
					    	// getActivity() is null once the fragment is detached, and then the
					    	// re-enable is skipped.
					    	if (getActivity() != null) {
					    		getActivity().runOnUiThread(new Runnable() {
					        
						            @Override
						            public void run() {
						            	sendBtn.setEnabled(true);
										sendBtn.setTextColor(COLOR_ENABLE);
						            }
						        });
					    	}
					    }
					}, 30000);
				}else{
					// myContext is set in onAttach, so it is available by the time a click can
					// happen.
					Toast.makeText(myContext, "Please check fields", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		verifyBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (code.getText().length() > 0) {
					hideSoftKeyboard(activity);
					// Same pattern as the send button, but the verify button comes back after 5000
					// ms.
					verifyBtn.setEnabled(false);
					verifyBtn.setTextColor(COLOR_DISABLE);
					register_verify();
					final Timer buttonTimer = new Timer();
					buttonTimer.schedule(new TimerTask() {
					    @Override
					    public void run() {
					    	// The timer's one task is done, so its thread ends here.
					    	buttonTimer.cancel();
					    	if (getActivity() != null) {
					    		getActivity().runOnUiThread(new Runnable() {
					        
						            @Override
						            public void run() {
						            	verifyBtn.setEnabled(true);
						            	verifyBtn.setTextColor(COLOR_ENABLE);
						            }
						        });
					    	}
					    }
					}, 5000);
				}else{
					Toast.makeText(myContext, "Please check fields", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    // The host must also be a FragmentActivity for this cast.
	    myContext=(FragmentActivity) activity;
	    super.onAttach(activity);
	}
	
	/**
	 * Each CountryCodes entry is split on commas: part 0 is the dial code and part 1 is the ISO
	 * code. For example, an entry "44,GB" matches a SIM ISO of "gb" once it is uppercased, giving
	 * "44". Every entry therefore needs at least one comma.
	 */
	private String getCountryDialCode(){
		String dialCode = "";
		TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String countryIso= manager.getSimCountryIso().toUpperCase();
		String[] codes= getResources().getStringArray(R.array.CountryCodes);
		for(int i=0;i<codes.length;i++){
			String[] parts=codes[i].split(",");
			if(parts[1].trim().equals(countryIso.trim())){
				dialCode=parts[0];
				break;
		   	}
		}
		// When no entry matches, a fixed default is used, so the field is never empty.
		if (dialCode.length() == 0) dialCode = "852";
		return dialCode;
	}
	
	/**
	 * This writes to whichever dialcode view the last onCreateView bound.
	 */
	public static void setDialcode(String s)
	{
		dialcode.setText(s);
	}
	
	private void register_mobile() {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = ZicpixApplication.getUrl() + "register_mobile";
		// register_verify reads the prefs, uid and token again, so it needs no send on this
		// fragment.
		mPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		uid = mPrefs.getString("uid", "");
		token = mPrefs.getString("token", "");
		params.put("key", ZicpixApplication.getKey());
		params.put("uid", uid);
		params.put("token", token);
		params.put("dial_code", dialcode.getText());
		params.put("mobile", mobile.getText());
		
		// The request is asynchronous and its result is only logged; json is null on failure, and
		// the status code is logged instead.
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
		    public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					Log.d("register_mobile", json.toString());
				}else {
					Log.d("register_mobile", "Error:" + status.getCode());
				}
			}
		});
	}
	
	private void register_verify() {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = ZicpixApplication.getUrl() + "register_verify";
		mPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		uid = mPrefs.getString("uid", "");
		token = mPrefs.getString("token", "");
		params.put("key", ZicpixApplication.getKey());
		params.put("uid", uid);
		params.put("token", token);
		params.put("code", code.getText());
		
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
		    public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					Log.d("register_verify", json.toString());
					try {
						// The reply must carry a boolean "done"; if the key is missing, json.get
						// throws a JSONException, which is caught below.
						if ((Boolean)json.get("done")) {
							editor = mPrefs.edit();
							editor.putString("is_verified", "true");
							// commit writes synchronously, so the restarted activity reads the new
							// flag.
							editor.commit();
							
							//Restart the activity to refresh this screen; a screen already left
							//shows the next one when it starts again.
							if (getActivity() != null) {
								getActivity().finish();
								startActivity(getActivity().getIntent());
							}
						}else{
							// A reply that parsed but has done=false means the code was rejected.
							Toast.makeText(myContext, "Incorrect verification code", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Log.d("register_verify", "Error:" + status.getCode());
				}
			}
		});
	}
	
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // The soft keyboard is hidden through the window token of the view that currently has
	    // focus.
	    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

}
