package company.km.syncdji.android.remote_configs;

/**
 * A promo code request.
 */
public interface IPromoTierRequest {
    String getCode();

    /**
     * May be null.
     */
    String getCampaign();
}
