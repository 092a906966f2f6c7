package company.km.syncdji.android.billing;

/**
 * The Osmo licence, stored as JSON. A null expiration never expires.
 */
public class OsmoPurchase {
    private String Sku;
    private long PurchaseTime;
    private String Mask;
    private int DurationInMonth;
    private Long Expiration;

    public OsmoPurchase(String sku, long purchaseTime, String mask, int durationInMonth) {
        Sku = sku;
        PurchaseTime = purchaseTime;
        Mask = mask;
        DurationInMonth = durationInMonth;
    }

    public boolean isSubscription() {
        return DurationInMonth > 0;
    }

    public Long getExpiration() {
        return Expiration;
    }

    public void setExpiration(long expirationMillis) {
        Expiration = expirationMillis;
    }

    public String getMask() {
        return Mask;
    }

    public long getPurchaseTime() {
        return PurchaseTime;
    }

    public int getDurationInMonth() {
        return DurationInMonth;
    }
}
