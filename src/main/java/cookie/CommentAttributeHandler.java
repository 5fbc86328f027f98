/*
 * Copies the comment attribute's value unchanged onto the cookie; validation is inherited and
 * accepts every cookie.
 */
package cookie;

import httputil.Preconditions;

public class CommentAttributeHandler extends AbstractCookieAttributeHandler implements httpcookie.CommonCookieAttributeHandler {

    @Override
    public void parse(final httpcookie.SetCookie cookie, final String value) {
        Preconditions.notNull(cookie, "Cookie");
        cookie.setComment(value);
    }

    @Override
    public String getAttributeName() {
        return "comment";
    }

}
