package app.auth;

import java.io.Serializable;
import java.security.Principal;

import app.util.HashUtils;
import app.util.Preconditions;

/**
 * User credentials consisting of a user name and a password string.
 */
public class UsernamePasswordCredentials implements Credentials, Serializable {

    private final UserPrincipal principal;
    private final String password;

    /**
     * Constructor taking a string with user name and password
     * separated by a colon ({@code ':'}).
     *
     * @param usernamePassword the user name and password string.
     */
    @Deprecated
    public UsernamePasswordCredentials(final String usernamePassword) {
        super();
        Preconditions.notNull(usernamePassword, "Username:password string");
        // Splits at the first colon, so the password may itself contain colons. "user:a:b" gives
        // user "user" and password "a:b". Without a colon the whole string is the user name and
        // the password is null.
        final int atColon = usernamePassword.indexOf(":");
        if (atColon >= 0) {
            this.principal = new UserPrincipal(usernamePassword.substring(0, atColon));
            this.password = usernamePassword.substring(atColon + 1);
        } else {
            this.principal = new UserPrincipal(usernamePassword);
            this.password = null;
        }
    }

    /**
     * @return the user principal.
     */
    @Override
    public Principal getUserPrincipal() {
        return this.principal;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof UsernamePasswordCredentials) {
            final UsernamePasswordCredentials that = (UsernamePasswordCredentials) o;
            // Only the principal is compared, so credentials that differ only in password are
            // equal and hash alike.
            return HashUtils.equal(this.principal, that.principal);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.principal.hashCode();
    }

    @Override
    public String toString() {
        // Shows the principal only. The password never appears.
        return this.principal.toString();
    }

}
