// Stand-in for the Facebook SDK's GraphRequest. There is no Facebook here: "me" answers the id
// that the token carries and the friends list is empty. Callbacks come on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final Runnable answer;
	private Bundle parameters;

	private GraphRequest(Runnable answer) {
		this.answer = answer;
	}

	public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(new Runnable() {
			public void run() {
				JSONObject me = new JSONObject();
				try {
					me.put("id", accessToken.getUserId());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(new Runnable() {
			public void run() {
				callback.onCompleted(new JSONArray(), new GraphResponse());
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
