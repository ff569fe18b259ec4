// Stand-in for Firebase Cloud Messaging's service base (com.google.firebase.messaging). Nothing
// binds to it; messages and new tokens reach the subclass through onMessageReceived and onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called for each message that arrives; a subclass handles it. */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	/** Called when the instance gets a new registration token; a subclass hands it on. */
	public void onNewToken(String token) {
	}
}
