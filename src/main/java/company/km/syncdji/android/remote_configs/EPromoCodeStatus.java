package company.km.syncdji.android.remote_configs;

/**
 * Result of a promo code lookup. Only OK is named in the first commit; the others are chosen.
 */
public enum EPromoCodeStatus {
    OK(0),
    INVALID(1),
    EXPIRED(2);

    private final int _value;

    EPromoCodeStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
