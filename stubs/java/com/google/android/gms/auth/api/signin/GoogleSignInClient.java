/*
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth),
 * which needs Google Play services and does not run here. Its sign-in screen is the device's
 * picker of its Google accounts; GoogleSignIn.getSignedInAccountFromIntent reads its answer.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

/**
 * Unlike the SDK's client, it has no signOut, silentSignIn or revokeAccess.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE},
                null, null, null, null);
    }
}
