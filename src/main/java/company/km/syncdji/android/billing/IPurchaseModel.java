package company.km.syncdji.android.billing;

/**
 * One store purchase.
 */
public interface IPurchaseModel {
    String getSku();

    long getPurchaseTimeInMillis();

    boolean isAutoRenew();
}
