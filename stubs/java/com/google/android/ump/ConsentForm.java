/*
 * Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), the
 * ads consent SDK, which the registry does not serve. Consent is not rebuilt: no consent
 * information is ever loaded and no form is shown.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
