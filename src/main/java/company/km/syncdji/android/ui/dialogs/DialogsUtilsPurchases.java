package company.km.syncdji.android.ui.dialogs;

/**
 * Where the purchase screen was opened from and why it was left. The ESource order is a contract:
 * deep links carry the ordinal as "Source".
 */
public class DialogsUtilsPurchases {

    public enum ESource {
        MENU,
        DEEPLINK,
        REFERRAL,
        FEATURE,
        TRIAL,
    }

    public enum ELeaveReason {
        BACK,
        CLOSE,
        PURCHASED,
    }
}
