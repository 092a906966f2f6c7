package company.km.syncdji.android.billing;

/**
 * Where a restore was asked from; the value is reported as "src". The constants are chosen, the
 * first commit names none.
 */
public enum ERestorePurchasesSource {
    SETTINGS(0),
    PURCHASE_SCREEN(1);

    private final int _value;

    ERestorePurchasesSource(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
