// Stand-in for the Facebook SDK's LoginResult (com.facebook.login): the permissions the login
// granted.
package com.facebook.login;

import java.util.Set;

public class LoginResult {
	private final Set<String> recentlyGrantedPermissions;

	public LoginResult(Set<String> recentlyGrantedPermissions) {
		this.recentlyGrantedPermissions = recentlyGrantedPermissions;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return recentlyGrantedPermissions;
	}
}
