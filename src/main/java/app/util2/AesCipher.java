/*
 * Encrypts short strings with AES-128-CBC under one key, which the constructor builds once from a
 * SHA-256 digest and shares through a lazily created singleton. Each encrypt call draws a fresh IV
 * from the instance's SecureRandom and prepends it to the ciphertext, so whoever reads the result
 * takes the first 16 bytes as the IV.
 */
package app.util2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values the app sends to its photo backend (user id and e-mail at sign-up).
 */
public class AesCipher {

    /** The app's own key is the first 16 bytes of the SHA-256 of this text. */
    static final String KEY_SOURCE = "mobi.meldalio.weather";
    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static AesCipher instance;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private AesCipher() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
            // AES-128 needs a 16-byte key, so only the first half of the 32-byte digest is kept.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            // A failure here makes getInstance throw and leaves instance null, so the next call
            // tries again.
            throw new IllegalStateException(e);
        }
    }

    public static synchronized AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    /**
     * The bundled API keys were sealed with a key this build does not hold, so there is no key to
     * open them with: always null.
     */
    public String decrypt(byte[] data) {
        return null;
    }

    /**
     * Base64 (no line breaks) of a random 16-byte IV followed by the AES-128-CBC ciphertext of the
     * UTF-8 text under the app's own key; null for null text or when the cipher fails.
     */
    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on every call means the same text encrypts to different output each
            // time.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks. A 5-byte text gives 16 bytes of
            // ciphertext and a 16-byte text gives 32, so the Base64 input is 32 or 48 bytes.
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any exception collapses to null, the same answer as for null text, so callers cannot
            // tell the two apart.
            return null;
        }
    }
}
