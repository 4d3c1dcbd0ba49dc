package com.welrovel.zicpix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginManager;

/**
 * Settings screen. Log out forgets the account and the Facebook token and starts the app again
 * at the splash.
 */
public class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		view.findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().commit();
				LoginManager.getInstance().logOut();
				getActivity().finish();
				startActivity(getActivity().getIntent());
			}
		});
		return view;
	}
}
