/*
 * Shows a list of people to message: Graph API friends when the stored is_fb flag is "true",
 * followed by contacts kept in the local DBHelper table. syncContact uploads the device's phone
 * numbers to the server, replaces the table with the matched users it returns, then rebuilds the
 * list. makeFBContact fetches friends asynchronously and chains into makeContact, which appends
 * the table rows to the shared rowItems list. The flags is_fetching and is_fetching_fb mark
 * requests in flight so lifecycle callbacks and the refresh button skip overlapping work. Session
 * values come from the "MyPref" preferences read in onCreate, and the database opened there is
 * closed in onDestroy.
 */
package com.welrovel.zicpix;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends ListFragment  {
	ContactCustomAdapter adapter;        
	private MainActivity activity;
	private ImageButton refreshBtn,inviteBtn;
	private List<ContactRowItem> rowItems;
	/**
	 * True from the start of syncContact until its server callback has rebuilt the list.
	 */
	private Boolean is_fetching=false;
	/**
	 * True while the friends Graph request is outstanding; its callback clears it before calling
	 * makeContact.
	 */
	private Boolean is_fetching_fb=false;
	private CallbackManager callbackManager;
	private ProfilePictureView profilePictureView;
	private AccessTokenTracker accessTokenTracker;
	DBHelper db;

	private String uid,token,is_fb,is_sync,dl_text="I am using ZicPix, please download at https://play.google.com/store/apps/details?id=com.welrovel.zicpix";
	private AQuery aq;
	private SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	public static ContactFragment newInstance() {
		ContactFragment contactFragment = new ContactFragment();

		return contactFragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the hosting activity to be a MainActivity, or fragment creation fails
		// with ClassCastException.
		activity = (MainActivity) getActivity();  
		callbackManager = CallbackManager.Factory.create();
		aq=new AQuery(getActivity().getApplicationContext());
		mPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		uid = mPrefs.getString("uid", "");
		token = mPrefs.getString("token", "");
		is_fb=mPrefs.getString("is_fb", "");
		is_sync=mPrefs.getString("is_sync", "");
		// The tracker only exists for "true", and onDestroy stops it under the same test; any
		// other value leaves the field null.
		if (is_fb.compareTo("true")==0){
			accessTokenTracker = new AccessTokenTracker() {

				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,AccessToken currentAccessToken) {   
					ContactFragment.this.updateWithToken(currentAccessToken);

				}


			};
		}
		openDB();

	}
	private void updateWithToken(AccessToken currentAccessToken) {


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View  view = inflater.inflate(R.layout.fragment_contact, container, false);
		inviteBtn=(ImageButton)view.findViewById(R.id.invite);
		refreshBtn=(ImageButton)view.findViewById(R.id.reset);

		// The invite menu is chosen once, when the view is built: logging in or out later does not
		// swap the listener until the view is recreated.
		if (AccessToken.getCurrentAccessToken()!=null){
			inviteBtn.setOnClickListener(new View.OnClickListener(){
				
				@Override
	            public void onClick(View v) {
	            	
	            	final String[] arr =new String[]{"Facebook", "Whatsapp"};
	    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    			builder.setTitle("Invite Friends").setItems(arr, new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					// which is the tapped index in arr, so 0 is the app invite and 1 is
	    					// the text share.
	    					switch(which){
	    					case 0:
	    						// When canShow is false the tap does nothing, with no message to
	    						// the user.
	    						if (AppInviteDialog.canShow()) {
	    							AppInviteContent content = new AppInviteContent.Builder()
	    							.setApplinkUrl(ZicpixApplication.appLinkUrl)
	    							.setPreviewImageUrl(ZicpixApplication.previewImageUrl).build();
	    							AppInviteDialog.show(activity, content);
	    						}
	    						break;
	    					case 1:
	    						// sendWhatsApp returns false only when the com.whatsapp package is
	    						// not found, which is the one case that shows the toast.
	    						if (sendWhatsApp(activity.getApplicationContext(),dl_text)){
	    						}else{
	    							Toast.makeText(activity,"Whatsapp is not installed",Toast.LENGTH_SHORT).show();  
	    						}
	    						break;
	    					}    					
	    				}
	    			});
	    			builder.show();
	            	
	            }
	        });
		}else{
			
			// Without a current token only the text share is offered, with no chooser dialog.
			inviteBtn.setOnClickListener(new View.OnClickListener(){
				@Override
	            public void onClick(View v) {
	            	
					if (sendWhatsApp(activity.getApplicationContext(),dl_text)){
					}else{
						Toast.makeText(activity,"Whatsapp is not installed",Toast.LENGTH_SHORT).show();  
					}
	            	
	            }
	        });
		}
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
            	// Taps during a running sync are ignored; the flag is cleared in the sync
            	// callback.
            	if (!is_fetching)
					syncContact();
            }
        });


		// A sync runs automatically until one succeeds, since only a server reply with done true
		// stores is_sync as "true".
		if (is_sync.compareTo("true")!=0 && !is_fetching)
			syncContact();

		// makeContact sets no flag, so for a non-Facebook user the list is built here and built
		// again in onResume on the first show.
		if (!is_fetching && !is_fetching_fb){
			if (is_fb.compareTo("true")==0)
				makeFBContact();
			else
				makeContact();
		}

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		if (!is_fetching && !is_fetching_fb){
			if (is_fb.compareTo("true")==0)
				makeFBContact();
			else
				makeContact();
		}

		if (is_sync.compareTo("true")!=0 && !is_fetching)
			syncContact();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Matches the condition under which onCreate created the tracker.
		if (is_fb.compareTo("true")==0)
			accessTokenTracker.stopTracking();
		closeDB();
		// Drops the activity reference; a Graph or sync callback that completes after this passes
		// null to the adapter.
		activity=null;
	} 


	//db
	private void openDB(){
		db=new DBHelper(getActivity());
	}
	private void closeDB(){
		db.close();
	}
	
	public void makeFBContact(){
		// Starting a fresh list here means any rows from an earlier build are discarded before the
		// friends arrive.
		is_fetching_fb=true;
		rowItems = new ArrayList<ContactRowItem>();
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest.GraphJSONArrayCallback friendsCallback = new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray objects, GraphResponse response) {

				// A failed request can give a null array; objects.length() then throws, the outer
				// catch swallows it, and the list is built from the friends added so far, which is
				// none.
				try {
					for (int i = 0; i < objects.length(); i++) {
						JSONObject friend;
						try {
							friend = objects.getJSONObject(i);
							String name = friend.optString("name");
							String fb_id = friend.optString("id");
							// Friend rows carry the Graph id in the second argument and an empty
							// third argument, the reverse of the rows made from the database.
							ContactRowItem item =new ContactRowItem(name,fb_id,"");
							rowItems.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				adapter = new ContactCustomAdapter(activity, rowItems);
				setListAdapter(adapter);
				is_fetching_fb=false;
				// Chained rather than run in parallel so the database rows are appended after the
				// friends in the same rowItems list.
				makeContact();


			}
		};

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");  

		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, friendsCallback);
		request.setParameters(parameters);
		request.executeAsync();  
	}

	private void makeContact(){

		// Only "false" starts a new list; for any other value, such as "true" after makeFBContact,
		// the table rows are appended to the existing list.
		if (is_fb.compareTo("false")==0)
			rowItems = new ArrayList<ContactRowItem>();


		ArrayList<ContactHolder> contactList = db.contactGetAll();
		Log.d("make",contactList.size()+":");

		for (int i = 0; i < contactList.size(); i++) { 
			ContactHolder ch = contactList.get(i); 
			// Database rows get an empty second argument and the server uid as text in the third,
			// e.g. uid 42 becomes "42".
			ContactRowItem item =new ContactRowItem(ch.name,"",String.valueOf(ch.uid));
			rowItems.add(item);
		} 

		// A new adapter is set on every build instead of notifying the old one.
		adapter = new ContactCustomAdapter(getActivity(), rowItems);
		setListAdapter(adapter);
	}


	private void syncContact(){
		// Set before the request is queued so a refresh tap or onResume during the request skips
		// another sync.
		is_fetching=true;
		Map<String,Object> params=new HashMap<String, Object>();  
		String url=ZicpixApplication.getUrl()+"syncContact";
		params.put("key",ZicpixApplication.getKey());  
		params.put("uid",uid);  
		params.put("token",token);
		// prepareContact reads the phone's contacts synchronously on this thread before the
		// request is sent.
		params.put("mobile",prepareContact());
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if(json != null){
					Log.d("syncContact",json.toString());
					try {
						// The reply must hold a boolean "done"; a missing key throws JSONException
						// and nothing is stored.
						Boolean done=(Boolean) json.get("done");
						if (done){
							editor=mPrefs.edit();
							// Persisting "true" stops the automatic sync in onCreateView and
							// onResume from then on, but not the refresh button.
							editor.putString("is_sync", "true");
							editor.commit();
							// The table is cleared before the new rows go in, so it holds exactly
							// the server's list; a JSONException partway keeps only the rows
							// inserted before it.
							db.contactDelete();
							JSONArray contacts=json.getJSONArray("contacts");
							for (int i=0;i<contacts.length();i++){
								JSONObject contact=contacts.getJSONObject(i);
								// Each entry needs an integer "uid" and a string "name".
								db.contactInsert(contact.getInt("uid"),contact.getString("name"));
								}
							}

					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}else{
					Log.d("syncContact","Error:"+status.getCode());
				}
				// The list is rebuilt whether the request succeeded, failed or returned bad JSON,
				// so the screen always shows the current table.
				if (is_fb.compareTo("false")==0)
					makeContact();
				else
					makeFBContact();
				// Cleared only after the rebuild has been started, so the rebuild call above
				// happens while the flag is still set.
				is_fetching=false;

			}
		});
	}


	private JSONArray prepareContact(){
		JSONArray arr=new JSONArray();
		// Queries every phone-number row, so a contact with two numbers contributes two entries.
		Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null, null,null);  
		while (phones.moveToNext()) 
		{
			String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Keeps digits and plus signs only, e.g. "+1 (555) 010-0200" becomes "+15550100200".
			phoneNumber=phoneNumber.replaceAll("[^0-9+]","");
			arr.put(phoneNumber);
		}
		phones.close();
		return arr;
	}
	private static boolean sendWhatsApp(Context ctx, String text) {
		boolean sendOk = false;  
		// Returns false without starting anything when the package is absent.
		if (checkApkExist(ctx, "com.whatsapp")) {
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.whatsapp",  
			"com.whatsapp.ContactPicker");        
			intent.setComponent(comp);
			// FLAG_ACTIVITY_NEW_TASK is required because the caller passes an application context,
			// not an activity; NO_HISTORY keeps the picker off the back stack once left.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY);  
			intent.putExtra(Intent.EXTRA_TEXT,text);          
			intent.putExtra(Intent.EXTRA_SUBJECT, "Subject" + "\n");  
			ctx.startActivity(intent);
			sendOk = true;
		}
		return sendOk;
	}
	private static boolean checkApkExist(Context ctx, String pckName) {
		// A null or empty package name counts as not installed.
		if (pckName == null || "".equals(pckName))  
			return false;  
		ApplicationInfo info = null;  
		try {  
			info = ctx.getPackageManager().getApplicationInfo(pckName,  
			PackageManager.GET_UNINSTALLED_PACKAGES);  
		} catch (PackageManager.NameNotFoundException e) {  
			// getApplicationInfo signals an unknown package by throwing, which is mapped to false
			// here.
			return false;
		}  
		return info != null ;
	}
}
