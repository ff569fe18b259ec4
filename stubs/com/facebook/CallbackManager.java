// Stand-in for the Facebook SDK's CallbackManager (com.facebook). The stand-in login and dialogs
// answer their callbacks directly and never start an activity for a result, so an activity result
// carries nothing for them.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
