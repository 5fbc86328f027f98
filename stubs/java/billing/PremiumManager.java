/*
 * Stand-in for the app's premium/billing layer, which sits on Google Play Billing and can't run
 * here. It always answers "not premium": no purchase is known, so there is no product and no
 * price. Only a test may switch premium on, through setPremiumForTest; nothing in the app sets it.
 */
package billing;

public final class PremiumManager {

    private static final PremiumManager INSTANCE = new PremiumManager();

    private static volatile boolean premiumForTest;

    private PremiumManager() {
    }

    public static PremiumManager getInstance() {
        return INSTANCE;
    }

    public boolean isPremium() {
        return premiumForTest;
    }

    /** The purchased product's id; null, since nothing was bought. */
    public String getProductId() {
        return null;
    }

    /** The store's price text for a product; empty, since the store can't be asked. */
    public String getPriceText(String productId) {
        return "";
    }

    /** For tests only. */
    public static void setPremiumForTest(boolean premium) {
        premiumForTest = premium;
    }
}
