/*
 * Builds the login screen. One button starts a Facebook sign-in that asks for profile, email and
 * friend-list read permissions. The other button asks the hosting MainActivity to show the email
 * form.
 */
package com.welrovel.zicpix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * Splash screen: sign in with Facebook, or go on to the email sign-up form.
 */
public class LoginFragment extends Fragment {

	/**
	 * A host that wants to hear about a skipped login implements this and registers through
	 * setSkipLoginCallback.
	 */
	public interface SkipLoginCallback {
		void onSkipLoginPressed();
	}

	private SkipLoginCallback skipLoginCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);

		view.findViewById(R.id.fbBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token that this sign-in brings reaches MainActivity's AccessTokenTracker.
				LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this,
						Arrays.asList("public_profile", "email", "user_friends"));
			}
		});

		// The cast requires MainActivity as the host; with any other host this click throws
		// ClassCastException.
		view.findViewById(R.id.emailBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showEmailFragment();
			}
		});

		return view;
	}

	/**
	 * A later call replaces the listener set earlier.
	 */
	public void setSkipLoginCallback(SkipLoginCallback callback) {
		skipLoginCallback = callback;
	}
}
