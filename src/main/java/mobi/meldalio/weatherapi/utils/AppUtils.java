/*
 * Computes hex digests: an MD5 fingerprint of an installed package's first signing certificate,
 * written as colon-separated byte pairs, and a plain MD5 hex string of arbitrary bytes. The
 * context-only overload runs the package lookup for the calling app and upper-cases the result.
 */
package mobi.meldalio.weatherapi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

    /**
     * Digests the certificate bytes with the named algorithm and writes each byte as two lowercase
     * hex digits joined by colons, so a 16-byte MD5 digest gives 47 characters, e.g. bytes 0x0A,
     * 0xFF give "0a:ff".
     */
    private static String doFingerprint(byte[] cert, String type) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(type);
        md.update(cert);
        byte[] digest = md.digest();
        String toRet = "";
        for (int i = 0; i < digest.length; i++) {
            if (i != 0) {
                toRet += ":";// 每个字节之间加个：号
            }
            int b = digest[i] & 0xff;// 转成无符号整数
            String hex = Integer.toHexString(b);// 转成16进制字符
            if (hex.length() == 1) {
                toRet += "0";// 不足两位补上0
            }
            toRet += hex;
        }
        return toRet;
    }

    /**
     * Upper-casing is skipped when the lookup returns null, so callers may receive null.
     */
    public static String getMD5Signature(Context context) {
        String sign = getMD5Signature(context, context.getPackageName());
        if (!TextUtils.isEmpty(sign)) {
            sign = sign.toUpperCase();
        }
        return sign;
    }

    /**
     * Unlike the fingerprint, emits 32 hex digits with no separators; returns an empty string if
     * MD5 is unavailable.
     */
    public static String md5(byte[] content) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content);
            byte[] bytes = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String str = Integer.toHexString(b & 0xFF);
                while (str.length() < 2) {
                    str = "0" + str;
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only the first signature is used; an empty signature array, an unknown package or any other
     * exception gives null.
     */
    public static String getMD5Signature(Context context, String pkg) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                return doFingerprint(signatures[0].toByteArray(), "MD5");
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
