package company.km.syncdji.android.remote_configs;

import company.km.syncdji.android.model.remote_config.Offer;

import java.util.Date;

/**
 * An offer tier.
 */
public interface IModelTier {
    String toJson();

    Offer.EOfferType getOfferType();

    int getSaleValue();

    String getName();

    String getSaleValueString();

    /**
     * Null when the tier never expires.
     */
    Date getExpirationDate();
}
