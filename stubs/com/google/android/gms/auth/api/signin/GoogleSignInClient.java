// Stand-in for Google Sign-In's client (the sign-in service cannot be reached here).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	/** The context of the newest client, where a sign-in result is stored. */
	static Context last;
	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context.getApplicationContext();
		last = this.context;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		return GoogleSignIn.silent(context);
	}

	public Task<Void> signOut() {
		GoogleSignIn.signOut(context);
		return Tasks.forResult(null);
	}

	public Intent getSignInIntent() {
		// Always offers "player"; no account chooser is shown.
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
				.putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player");
	}
}
