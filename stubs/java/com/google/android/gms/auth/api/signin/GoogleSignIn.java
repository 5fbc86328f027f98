/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth), which
 * needs Google Play services and does not run here: there is never a signed-in account, and a
 * sign-in result always fails.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new IllegalStateException("Google Sign-In is not available here"));
    }
}
