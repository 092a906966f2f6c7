package company.km.syncdji.android.referrals.objects;

/**
 * This user's place in the referral program: the referral id made from the connected drone, and
 * its model.
 */
public class ReferralStatusInfo {
    private final String _referralId;
    private final String _deviceModel;

    public ReferralStatusInfo(String referralId, String deviceModel) {
        _referralId = referralId;
        _deviceModel = deviceModel;
    }

    public String getReferralId() {
        return _referralId;
    }

    public String getDeviceModel() {
        return _deviceModel;
    }
}
