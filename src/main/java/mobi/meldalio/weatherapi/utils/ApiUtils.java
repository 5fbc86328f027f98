/*
 * Resolves an API key string for a numeric id, first by asking the native library loaded when the
 * class initializes, then by decrypting a bundled byte array with the shared AesCipher instance.
 * The static initializer must run before getKeyC can work; if loading failed, the native call
 * raises UnsatisfiedLinkError, which getKey catches so the decrypted fallback still applies.
 */
package mobi.meldalio.weatherapi.utils;

import android.content.Context;
import android.text.TextUtils;

import app.common.WeatherConfig;

import app.util2.AesCipher;

import com.getkeepsafe.relinker.ReLinker;

public class ApiUtils {

    static {
        // Loads the native library through ReLinker using the context held by WeatherConfig;
        // exceptions are printed and swallowed so class initialization still completes and callers
        // reach the fallback path.
        try {
            ReLinker.loadLibrary(WeatherConfig.requireInstance().getContext(), "native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Encrypted fallback keys (placeholder values).
    private static final byte[] KEY_101 = new byte[]{0};
    private static final byte[] KEY_19 = new byte[]{0};
    private static final byte[] KEY_18 = new byte[]{0};
    private static final byte[] KEY_10 = new byte[]{0};
    private static final byte[] KEY_9 = new byte[]{0};
    private static final byte[] KEY_8 = new byte[]{0};
    private static final byte[] KEY_7 = new byte[]{0};
    private static final byte[] KEY_6 = new byte[]{0};
    private static final byte[] KEY_5 = new byte[]{0};
    private static final byte[] KEY_4 = new byte[]{0};
    private static final byte[] KEY_3 = new byte[]{0};
    private static final byte[] KEY_2 = new byte[]{0};
    private static final byte[] KEY_1 = new byte[]{0};
    private static final byte[] KEY_0 = new byte[]{0};
    public static final byte[] KEY_103 = new byte[]{0};
    private static final byte[] KEY_102 = new byte[]{0};

    /**
     * Returns the native result when it is non-null and non-empty, otherwise the decrypted
     * fallback for a supported id, and null for any other id, e.g. id 2 or id 4.
     */
    public static String getKey(Context context, int id) {
        // Prefer the key from the native library, fall back to the bundled encrypted keys.
        try {
            String key = ApiUtils.getKeyC(context, id);
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // The field chosen comes from this chain, not from the number in its name: id 1 reads
        // KEY_2, id 12 reads KEY_1, id 14 reads KEY_8 and id 15 reads KEY_7.
        if (id == 0) {
            return AesCipher.getInstance().decrypt(KEY_0);
        } else if (id == 1) {
            return AesCipher.getInstance().decrypt(KEY_2);
        } else if (id == 3) {
            return AesCipher.getInstance().decrypt(KEY_3);
        } else if (id == 7) {
            return AesCipher.getInstance().decrypt(KEY_4);
        } else if (id == 8) {
            return AesCipher.getInstance().decrypt(KEY_5);
        } else if (id == 11) {
            return AesCipher.getInstance().decrypt(KEY_6);
        } else if (id == 12) {
            return AesCipher.getInstance().decrypt(KEY_1);
        } else if (id == 14) {
            return AesCipher.getInstance().decrypt(KEY_8);
        } else if (id == 15) {
            return AesCipher.getInstance().decrypt(KEY_7);
        } else if (id == 16) {
            return AesCipher.getInstance().decrypt(KEY_9);
        } else if (id == 17) {
            return AesCipher.getInstance().decrypt(KEY_10);
        } else if (id == 18) {
            return AesCipher.getInstance().decrypt(KEY_18);
        } else if (id == 19) {
            return AesCipher.getInstance().decrypt(KEY_19);
        } else if (id == 20) {
            return AesCipher.getInstance().decrypt(KEY_20);
        } else if (id == 101) {
            return AesCipher.getInstance().decrypt(KEY_101);
        } else if (id == 102) {
            return AesCipher.getInstance().decrypt(KEY_102);
        } else if (id == 103) {
            return AesCipher.getInstance().decrypt(KEY_103);
        }

        // Reached for ids outside the chain, including when the native call gave an empty string
        // for such an id.
        return null;
    }

    private static final byte[] KEY_20 = new byte[]{0};

    /**
     * Implemented in the native library; calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native static String getKeyC(Context context, int id);
}
