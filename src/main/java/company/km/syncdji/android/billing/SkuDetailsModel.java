/*
 * Holds a product's sku, its price as display text, the same price as a long amount in micros, and
 * its currency code, all fixed at construction. Code that compares or adds prices should use the
 * long rather than parse the text.
 */
package company.km.syncdji.android.billing;

/**
 * Store details of one product, as the purchase screen shows them.
 */
public class SkuDetailsModel {
    private final String _sku;
    private final String _price;
    private final long _priceAmountMicros;
    private final String _currencyCode;

    public SkuDetailsModel(String sku, String price, long priceAmountMicros, String currencyCode) {
        _sku = sku;
        _price = price;
        _priceAmountMicros = priceAmountMicros;
        _currencyCode = currencyCode;
    }

    public String getSku() {
        return _sku;
    }

    public String getPrice() {
        return _price;
    }

    public long getPriceAmountMicros() {
        return _priceAmountMicros;
    }

    public String getCurrencyCode() {
        return _currencyCode;
    }
}
