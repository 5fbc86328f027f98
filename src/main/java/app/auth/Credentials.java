package app.auth;

import java.security.Principal;

/**
 * This interface represents a means of identifying a user.
 */
public interface Credentials {

    /**
     * Returns a user {@code Principal}.
     *
     * @return user {@code Principal}.
     */
    Principal getUserPrincipal();

}
