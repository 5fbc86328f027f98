/*
 * Marks a cookie to be discarded when the discard attribute appears; validation accepts every
 * cookie.
 */
package cookie;

public class DiscardAttributeHandler implements httpcookie.CommonCookieAttributeHandler {

    @Override
    public void validate(final httpcookie.Cookie cookie, final httpcookie.CookieOrigin origin) {
    }

    @Override
    public void parse(final httpcookie.SetCookie cookie, final String commentURL) {
        // The attribute's value is never read: its presence alone sets discard, and only on
        // SetCookie2 cookies.
        if (cookie instanceof httpcookie.SetCookie2) {
            final httpcookie.SetCookie2 extendedCookie = (httpcookie.SetCookie2) cookie;
            extendedCookie.setDiscard(true);
        }
    }

    @Override
    public String getAttributeName() {
        return "discard";
    }

}
