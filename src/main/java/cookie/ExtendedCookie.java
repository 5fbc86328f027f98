/*
 * Adds comment URL, ports and discard attributes to the basic client cookie; discard feeds expiry,
 * so a discarded cookie counts as expired at any date.
 */
package cookie;

import java.util.Date;

public class ExtendedCookie extends BasicClientCookie implements httpcookie.SetCookie2 {

    /**
     * Comment URL attribute.
     */
    private String commentUrl;

    /**
     * Ports attribute.
     */
    private int[] ports;

    /**
     * Discard attribute.
     */
    private boolean discard;

    /**
     * Constructor with name and value
     *
     * @param name name
     * @param value value
     */
    public ExtendedCookie(final String name, final String value) {
        super(name, value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final ExtendedCookie cloned = (ExtendedCookie) super.clone();
        // The ports array is copied so the clone and this cookie do not share it; a null array
        // stays null in the clone.
        if (this.ports != null) {
            cloned.ports = this.ports.clone();
        }
        return cloned;
    }

    @Override
    public int[] getPorts() {
        return this.ports;
    }

    @Override
    public void setDiscard(final boolean discard) {
        this.discard = discard;
    }

    @Override
    public void setCommentUrl(final String commentUrl) {
        this.commentUrl = commentUrl;
    }

    @Override
    public boolean isExpired(final Date date) {
        // With discard set this returns true whatever the date; otherwise the base expiry check
        // decides.
        return this.discard || super.isExpired(date);
    }

    @Override
    public void setPorts(final int[] ports) {
        this.ports = ports;
    }

}
