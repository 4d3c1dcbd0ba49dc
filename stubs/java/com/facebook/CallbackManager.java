// Stand-in for the Facebook SDK's CallbackManager: no Facebook activity returns results here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
