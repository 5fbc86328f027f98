/*
 * Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), the
 * ads consent SDK, which the registry does not serve. Consent is not rebuilt: no consent
 * information is ever loaded and no form is shown.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // The context is ignored: every caller gets the one shared object, whose status stays
        // UNKNOWN because nothing here loads consent information.
        return CONSENT_INFORMATION;
    }

    /** No form is available: the listener gets an error, later on the main thread. */
    public static void showPrivacyOptionsForm(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "Privacy options form is not available."));
            }
        });
    }
}
