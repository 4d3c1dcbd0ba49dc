// Stand-in for the Facebook SDK's ProfilePictureView: the type only, no picture is fetched here.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
	public ProfilePictureView(Context context) {
		super(context);
	}
}
