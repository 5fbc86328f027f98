/*
 * Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), the
 * ads consent SDK, which the registry does not serve. Consent is not rebuilt: no consent
 * information is ever loaded and no form is shown.
 */
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only INVALID_OPERATION is defined here; the library's ErrorCode holds other codes as well.
     */
    public static final class ErrorCode {
        public static final int INVALID_OPERATION = 3;

        private ErrorCode() {
        }
    }
}
