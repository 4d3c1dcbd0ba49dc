// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt here): it holds a
// token, and setting the current one tells every tracking AccessTokenTracker.
package com.facebook;

public class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String applicationId;
	private final String userId;

	public AccessToken(String token, String applicationId, String userId) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = current;
		current = accessToken;
		AccessTokenTracker.notifyAll(old, accessToken);
	}
}
