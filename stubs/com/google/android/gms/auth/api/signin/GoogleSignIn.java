// Stand-in for Google Sign-In (the sign-in service cannot be reached here). The signed-in account
// is kept in the app's own preferences until sign-out. The sign-in Intent carries the account it
// offers: handed back as the result data of an accepted sign-in, it signs that account in; any
// other result data is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
	static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.ACCOUNT";
	private static final String KEY = "account";

	static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		String name = store(context).getString(KEY, null);
		return name == null ? null : new GoogleSignInAccount(name);
	}

	/**
	 * The options are ignored, so no scope is ever granted.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || !data.hasExtra(EXTRA_ACCOUNT))
			return Tasks.forException(new ApiException(new Status(12501, "Sign-in cancelled")));
		String name = data.getStringExtra(EXTRA_ACCOUNT);
		// With no client made yet, the account is returned but not kept.
		if (GoogleSignInClient.last != null)
			store(GoogleSignInClient.last).edit().putString(KEY, name).commit();
		return Tasks.forResult(new GoogleSignInAccount(name));
	}

	static Task<GoogleSignInAccount> silent(Context context) {
		GoogleSignInAccount account = getLastSignedInAccount(context);
		if (account == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
		return Tasks.forResult(account);
	}

	static void signOut(Context context) {
		store(context).edit().remove(KEY).commit();
	}
}
