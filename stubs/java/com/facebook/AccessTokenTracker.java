// Stand-in for the Facebook SDK's AccessTokenTracker: it tracks from construction until
// stopTracking and hears each change of the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> tracking = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		tracking.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		tracking.remove(this);
	}

	static void notifyAll(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(tracking)) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
