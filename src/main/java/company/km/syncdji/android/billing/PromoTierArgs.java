package company.km.syncdji.android.billing;

import company.km.syncdji.android.remote_configs.IPromoTierRequest;

/**
 * A promo code activation: the code, its campaign and whether the user typed it.
 */
public class PromoTierArgs implements IPromoTierRequest {
    private final String _code;
    private final String _campaign;
    private final boolean _manual;

    public PromoTierArgs(String code, String campaign, boolean manual) {
        _code = code;
        _campaign = campaign;
        _manual = manual;
    }

    public boolean isManual() {
        return _manual;
    }

    @Override
    public String getCode() {
        return _code;
    }

    @Override
    public String getCampaign() {
        return _campaign;
    }
}
