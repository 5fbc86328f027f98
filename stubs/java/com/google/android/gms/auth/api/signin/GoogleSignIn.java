/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth), which
 * needs Google Play services and does not run here. It plays the sign-in service plainly: a
 * sign-in signs in with the Google account the device holds (Android's AccountManager, which the
 * phone's owner sets up), giving its name and e-mail; with no such account a sign-in fails.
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

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    /** The result of the sign-in screen: the device's first Google account, if it holds one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Account[] accounts = context == null ? new Account[0]
                : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return Tasks.forException(new IllegalStateException("No Google account on this device"));
        }
        String email = accounts[0].name;
        int at = email.indexOf('@');
        return Tasks.forResult(new GoogleSignInAccount(email, email, at > 0 ? email.substring(0, at) : email, null));
    }
}
