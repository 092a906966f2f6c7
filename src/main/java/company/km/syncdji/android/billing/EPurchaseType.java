package company.km.syncdji.android.billing;

public enum EPurchaseType {
    IN_APP,
    SUBSCRIPTION
}
