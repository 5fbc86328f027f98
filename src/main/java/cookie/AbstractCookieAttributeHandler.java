/*
 * Base for attribute handlers whose validation accepts every cookie.
 */
package cookie;

public abstract class AbstractCookieAttributeHandler implements httpcookie.CookieAttributeHandler {

    @Override
    public void validate(httpcookie.Cookie cookie, httpcookie.CookieOrigin origin) {

    }
}
