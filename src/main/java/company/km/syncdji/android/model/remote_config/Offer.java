/*
 * Holds one offer tier as Gson reads it from the offers document and exposes it through
 * IModelTier. toJson writes the same fields back with a new Gson, so the field names serve as the
 * JSON keys in both directions.
 */
package company.km.syncdji.android.model.remote_config;

import com.google.gson.Gson;

import company.km.syncdji.android.remote_configs.IModelTier;

import java.util.Date;

/**
 * One offer tier of the offers document. A null expiration never expires.
 */
public class Offer implements IModelTier {
    private String Name;
    private EOfferType OfferType;
    private int SaleValue;
    private String SaleValueString;
    private Date ExpirationDate;

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public EOfferType getOfferType() {
        // A document without a type leaves the field null, and it is reported as DEFAULT.
        return OfferType == null ? EOfferType.DEFAULT : OfferType;
    }

    @Override
    public int getSaleValue() {
        return SaleValue;
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getSaleValueString() {
        return SaleValueString;
    }

    @Override
    public Date getExpirationDate() {
        return ExpirationDate;
    }

    public enum EOfferType {
        DEFAULT,
        PROMO
    }
}
