// Stand-in for Firebase Remote Config's info (com.google.firebase.remoteconfig): the settings in
// use.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
	private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

	void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
		this.configSettings = configSettings;
	}

	public FirebaseRemoteConfigSettings getConfigSettings() {
		return configSettings;
	}
}
