// Stand-in for the Facebook SDK's LoginManager: nobody can sign in to Facebook here, so a login
// does nothing; logOut clears the current token.
package com.facebook.login;

import android.support.v4.app.Fragment;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
