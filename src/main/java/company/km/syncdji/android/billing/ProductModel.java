package company.km.syncdji.android.billing;

/**
 * One active product: the store purchase and its entry of the product table.
 */
public class ProductModel {
    private final IPurchaseModel _model;
    private final Info _info;

    public ProductModel(IPurchaseModel model, Info info) {
        _model = model;
        _info = info;
    }

    public String getId() {
        return _model.getSku();
    }

    public String getMask() {
        return _info.Mask;
    }

    public boolean isSubscription() {
        return _info.DurationInMonth > 0;
    }

    public long getPurchaseTimeInMillis() {
        return _model.getPurchaseTimeInMillis();
    }

    public int getDurationInMonth() {
        return _info.DurationInMonth;
    }

    public boolean isAutoRenew() {
        return _model.isAutoRenew();
    }

    /**
     * A product table entry: the SKU substring, its active and "was pro" bits and the period
     * (-1 for one-time).
     */
    public static class Info {
        public final String Mask;
        public final int ActiveType;
        public final int InactiveType;
        public final int DurationInMonth;

        public Info(String mask, int activeType, int inactiveType, int durationInMonth) {
            Mask = mask;
            ActiveType = activeType;
            InactiveType = inactiveType;
            DurationInMonth = durationInMonth;
        }
    }
}
