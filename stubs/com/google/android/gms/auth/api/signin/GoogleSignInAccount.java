// Stand-in for Google Sign-In's account (the sign-in service cannot be reached here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	final String name;

	GoogleSignInAccount(String name) {
		this.name = name;
	}
}
