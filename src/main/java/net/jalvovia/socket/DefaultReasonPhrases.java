/*
 * Holds a w_2 catalog; the no-argument constructor and INSTANCE use
 * EnglishReasonPhrases.loadAssets as that catalog.
 */
package net.jalvovia.socket;

import ia.r_2;
import ia.w_2;

public class DefaultReasonPhrases implements r_2 {
    public static final DefaultReasonPhrases INSTANCE = new DefaultReasonPhrases();
    protected final w_2 catalog;

    public DefaultReasonPhrases(w_2 catalog) {
        // The given catalog goes through mb.a_2.i, labelled "Reason phrase catalog", before it is
        // stored.
        this.catalog = mb.a_2.i(catalog, "Reason phrase catalog");
    }

    public DefaultReasonPhrases() {
        this(EnglishReasonPhrases.loadAssets);
    }
}
