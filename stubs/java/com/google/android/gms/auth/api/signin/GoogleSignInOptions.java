/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms:play-services-auth),
 * which needs Google Play services and does not run here. It only carries what was asked for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Holds only whether email was requested; the library's options also hold scopes and token
 * requests.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
