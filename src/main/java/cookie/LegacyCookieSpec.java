/*
 * Delegates to a cookie spec built from date patterns and a single-header flag.
 */
package cookie;

@Deprecated
public class LegacyCookieSpec implements httpcookie.CookieSpecFactory, httpcookie.CookieSpecProvider {

    private final httpcookie.CookieSpec delegate;

    public LegacyCookieSpec(final String[] datepatterns, final boolean oneHeader) {
        this.delegate = new DatePatternCookieSpec(datepatterns, oneHeader);
    }

    public LegacyCookieSpec() {
        // Passes null date patterns and false for the single-header flag.
        this(null, false);
    }

}
