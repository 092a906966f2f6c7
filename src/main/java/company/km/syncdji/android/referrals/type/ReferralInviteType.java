package company.km.syncdji.android.referrals.type;

/**
 * Names of the invite variants, as reported in "invite_last_used_ad". The variants themselves are
 * not in the first commit: 0 is the default invite, any other number is reported as "ad_<n>".
 */
public class ReferralInviteType {
    public static final int DEFAULT = 0;

    public static String inviteType(int inviteType) {
        return inviteType == DEFAULT ? "default" : "ad_" + inviteType;
    }
}
