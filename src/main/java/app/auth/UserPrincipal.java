package app.auth;

import java.io.Serializable;
import java.security.Principal;

import app.util.HashUtils;
import app.util.Preconditions;

/**
 * <p>This class represents a user's identity. The identity is based
 * on the user's name.
 */

public final class UserPrincipal implements Principal, Serializable {

    private final String name;

    /**
     * <p>Creates a user principal for a given user.
     *
     * @param name  the user name for this user; must not be {@code null}.
     */
    public UserPrincipal(final String name) {
        super();
        // The name is required. It alone defines identity, so equals and hashCode use nothing
        // else.
        Preconditions.notNull(name, "User name");
        this.name = name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Only another UserPrincipal can be equal. The class is final, so no subclass takes part.
        if (o instanceof UserPrincipal) {
            final UserPrincipal that = (UserPrincipal) o;
            return HashUtils.equal(this.name, that.name);
        }
        return false;
    }

    /**
     * <p>Returns the name of this principal.
     *
     * @return the name of this principal.
     */
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        // Seeded with 17 and derived from the name only, matching equals.
        return HashUtils.hashObject(17, this.name);
    }

    @Override
    public String toString() {
        return "[principal: " + this.name + "]";
    }

}
