/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth), which
 * needs Google Play services and does not run here. It plays the sign-in service plainly: a
 * sign-in signs in with the Google account picked among those the device holds (Android's
 * AccountManager, which the phone's owner sets up), giving its name and e-mail; with no account
 * picked a sign-in fails.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Google accounts on the device are of this type. */
    static final String ACCOUNT_TYPE = "com.google";

    private static Context context;

    private GoogleSignIn() {
    }

    /**
     * The options are ignored, while the SDK uses them for what the sign-in requests; the stored
     * context is what getSignedInAccountFromIntent later needs to see the device's accounts.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    /**
     * The result of the sign-in screen (the device's account picker): the Google account picked,
     * if the device holds it. A result with none (the user backed out) is a failed sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Account[] accounts = context == null ? new Account[0]
                : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (account.name.equals(email)) {
                int at = email.indexOf('@');
                return Tasks.forResult(new GoogleSignInAccount(email, email, at > 0 ? email.substring(0, at) : email, null));
            }
        }
        return Tasks.forException(new IllegalStateException("No Google account of this device was picked"));
    }
}
