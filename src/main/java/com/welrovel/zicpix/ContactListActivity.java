/*
 * Lets the user pick who receives a just-captured photo ("p") or video ("v"), given as extras with
 * the send settings count_max, bomb, time, mX and mY. onCreate fixes the media file path from the
 * type and builds the list, through makeFBContact when a Graph access token exists and then
 * makeContact for the local contacts table. Tapping a row posts the file and settings to the
 * server's messageSend endpoint with that row's Graph id and uid. It then notifies CameraFragment
 * or VideoPlayer and finishes. The upload completes in the background after the activity has gone.
 */
package com.welrovel.zicpix;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.ProfilePictureView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends ListActivity{

	ContactCustomAdapter adapter;        
	private ListActivity activity;
	private List<ContactRowItem> rowItems;
	private Boolean is_fetching=false;
	private Boolean is_fetching_fb=false;
	private CallbackManager callbackManager;
	private ProfilePictureView profilePictureView;
	DBHelper db;
	private File file;
	private String uid,token,is_fb,type;
	private AQuery aq;
	private SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	/**
	 * Send settings copied from the intent; count_max defaults to 1 and the others to 0.
	 */
	private int count_max,bomb,time;
	private float mX,mY;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();
		// Created here so makeFBContact can append friends to it before makeContact runs.
		rowItems = new ArrayList<ContactRowItem>();
		activity=this;
  
		aq=new AQuery(this.getApplicationContext());
		mPrefs = this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		uid = mPrefs.getString("uid", "");
		token = mPrefs.getString("token", "");
		is_fb=mPrefs.getString("is_fb", "");
		Intent receivedIntent = getIntent();
		type=receivedIntent.getStringExtra("type");
		count_max=receivedIntent.getIntExtra("count_max",1);
		bomb=receivedIntent.getIntExtra("bomb",0);
		time=receivedIntent.getIntExtra("time",0);
		mX=receivedIntent.getFloatExtra("mX",0);
		mY=receivedIntent.getFloatExtra("mY",0);
		
		
		// Computed before any row can be tapped, because messageSend uploads this fixed path.
		file=getOutputMediaFile(type);
		setContentView(R.layout.contact_list);


		openDB();
		// The choice follows the SDK's current token, not the stored is_fb flag that makeContact
		// checks.
		if (AccessToken.getCurrentAccessToken()!=null){
			makeFBContact();
		}else{
			makeContact();
		}

		// Hides the status bar and action bar for a fullscreen picker.
		int 	uiOptions= View.SYSTEM_UI_FLAG_FULLSCREEN ;
		View  decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);

		ActionBar actionBar = getActionBar();
		actionBar.hide();
		}
	
	public void makeFBContact(){
		// Nothing reads this flag in this class; it only mirrors the request state.
		is_fetching_fb=true;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest.GraphJSONArrayCallback friendsCallback = new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray objects, GraphResponse response) {

				// A failed request gives no array: then only the contacts below are listed.
				for (int i = 0; objects != null && i < objects.length(); i++) {
					JSONObject friend;
					try {
						friend = objects.getJSONObject(i);
						String name = friend.optString("name");
						String fb_id = friend.optString("id");
						ContactRowItem item =new ContactRowItem(name,fb_id,"");
						rowItems.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				adapter = new ContactCustomAdapter(activity, rowItems);
				setListAdapter(adapter);
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The row's Graph id and server uid are read separately; one of them is
						// empty depending on whether the row came from a friend or from the
						// database.
						String fb_id=((ContactRowItem)getListAdapter().getItem(position)).getIcon();
						String rid=((ContactRowItem)getListAdapter().getItem(position)).getUid();

						messageSend(fb_id,rid);
				        // Only "p" and "v" notify a sender; any other type just finishes.
				        if (type.compareTo("p")==0)
				        	CameraFragment.sendCallBack();
				        else if (type.compareTo("v")==0)
				        	VideoPlayer.sendCallBack();
						// Finishing does not cancel the upload started by messageSend.
						finish();

					}
				});
				is_fetching_fb=false;

				// Runs after friends are added so local contacts follow them in the list; it also
				// replaces the click listener with an identical one.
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

		// With is_fb "false" the friend rows added before are discarded and only table rows
		// remain; other values keep and extend them.
		if (is_fb.compareTo("false")==0)
			rowItems = new ArrayList<ContactRowItem>();


		ArrayList<ContactHolder> contactList = db.contactGetAll();

		for (int i = 0; i < contactList.size(); i++) { 
			ContactHolder ch = contactList.get(i); 
			ContactRowItem item =new ContactRowItem(ch.name,"",String.valueOf(ch.uid));
			rowItems.add(item);
		} 

		adapter = new ContactCustomAdapter(activity, rowItems);
		setListAdapter(adapter);
		// Set on every build, so a tap before the Graph reply arrives already sends to a database
		// contact.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				String fb_id=((ContactRowItem)getListAdapter().getItem(position)).getIcon();
				String rid=((ContactRowItem)getListAdapter().getItem(position)).getUid();

				messageSend(fb_id,rid);
		        if (type.compareTo("p")==0)
		        	CameraFragment.sendCallBack();
		        else if (type.compareTo("v")==0)
		        	VideoPlayer.sendCallBack();
				finish();

			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands results of SDK-started activities to the Facebook callback manager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Runs on any exit of a video send, including back without choosing a recipient, so a
		// tapped send reaches VideoPlayer.sendCallBack twice.
		if (type.compareTo("v")==0)
			VideoPlayer.sendCallBack();
		closeDB();
	} 


	//db
	private void openDB(){
		db=new DBHelper(activity);
	}
	private void closeDB(){
		db.close();
	}

	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	private File getOutputMediaFileInternal(String type){  
     if (type.compareTo("p")==0) {  
        return new File(getFilesDir() + "/IMG_ZP.jpg");  
      } else if(type.compareTo("v")==0) {  
        return new File(getFilesDir() + "/ZP.mp4");  
      }  
      else{
    	  return null; 
      }
     }
	
	private File getOutputMediaFile(String type){  
        // Files go into a "Zicpix" folder under the public Pictures directory, e.g. type "v" gives
        // .../Pictures/Zicpix/ZP.mp4.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zicpix");
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
            	// When the folder cannot be created, the same fixed name is used in the app's
            	// private files directory instead.
            	return getOutputMediaFileInternal(type);
            }
        }
         
     // Names are fixed, so each capture overwrites the previous one, and any type other than "p"
     // or "v" yields null.
     if (type.compareTo("p")==0) {  
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_ZP.jpg");  
      } else if(type.compareTo("v")==0) {  
        return new File(mediaStorageDir.getPath() + File.separator + "ZP.mp4");  
      }  
      else{
    	  return null; 
      }
     }
	
	/**
	 * Sends one message request per tap, carrying the sender's stored uid and token with the
	 * recipient's fb_id and rid, of which one may be empty.
	 */
	private void messageSend(String fb_id,String rid) { 
		Map<String,Object> params=new HashMap<String, Object>();  
		String url=ZicpixApplication.getUrl()+"messageSend";
		params.put("key",ZicpixApplication.getKey());  
		params.put("uid",uid);  
		params.put("token",token);
		params.put("fb_id",fb_id);
		params.put("rid",rid);
		params.put("type",type);
		params.put("count_max",count_max);
		params.put("file",file);
		// orient is always sent as 1.
		params.put("orient",1);
		params.put("bomb",bomb);
		params.put("time",time);
		params.put("mX",mX);
		params.put("mY",mY);

		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A JSON reply of any content shows "Message Sent"; without one only the HTTP
				// status code is logged.
				if(json != null){
					Log.d("tag",json.toString());
					Toast.makeText(activity,"Message Sent",Toast.LENGTH_SHORT).show();  
				}else{
					Log.d("tag","Error:"+status.getCode());
				}
			}
		});

	
}
}
