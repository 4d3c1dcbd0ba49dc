package com.welrovel.zicpix;

import android.app.Application;

/**
 * Holds the app server's address and key, read from the string resources server_url and
 * server_key, and the links that a Facebook invite carries.
 */
public class ZicpixApplication extends Application {

	private static ZicpixApplication instance;

	public static String appLinkUrl = "https://play.google.com/store/apps/details?id=com.welrovel.zicpix";
	public static String previewImageUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static String getUrl() {
		return instance.getString(R.string.server_url);
	}

	public static String getKey() {
		return instance.getString(R.string.server_key);
	}
}
