/*
 * Handles the commenturl attribute by storing its value as the cookie's comment URL; validation
 * accepts every cookie.
 */
package cookie;

public class CommentUrlAttributeHandler implements httpcookie.CommonCookieAttributeHandler {

    @Override
    public void validate(final httpcookie.Cookie cookie, final httpcookie.CookieOrigin origin) {
    }

    @Override
    public void parse(final httpcookie.SetCookie cookie, final String commentURL) {
        // Cookies that are not SetCookie2 have no comment URL field, so the attribute is ignored
        // for them.
        if (cookie instanceof httpcookie.SetCookie2) {
            final httpcookie.SetCookie2 extendedCookie = (httpcookie.SetCookie2) cookie;
            extendedCookie.setCommentUrl(commentURL);
        }
    }

    @Override
    public String getAttributeName() {
        return "commenturl";
    }

}
