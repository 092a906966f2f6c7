package company.km.syncdji.android.referrals.service;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.referrals.objects.BranchDataPayload;
import company.km.syncdji.android.referrals.objects.ReferralStatusInfo;
import company.km.syncdji.android.referrals.objects.ReferredUrlItem;

import io.branch.referral.Branch;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The referral program: the user is identified by the connected drone (with the hidden Branch
 * device prefix), and a link from an inviting user is published as the referred link.
 */
@Singleton
public class ReferralService {
    private final ProgramController _context;
    private final IAnalyticsHelper _analyticsHelper;
    private final MutableLiveData<ReferralStatusInfo> _liveReferralInfo = new MutableLiveData<>();
    private final MutableLiveData<ReferredUrlItem> _liveReferredLink = new MutableLiveData<>();

    @Inject
    public ReferralService(ProgramController context, IAnalyticsHelper analyticsHelper) {
        _context = context;
        _analyticsHelper = analyticsHelper;
    }

    public LiveData<ReferralStatusInfo> getLiveReferralInfo() {
        return _liveReferralInfo;
    }

    public LiveData<ReferredUrlItem> getLiveReferredLink() {
        return _liveReferredLink;
    }

    /**
     * Records the connected drone as this user's referral identity.
     */
    public void onDeviceConnected(String deviceId, String deviceModel) {
        if (StringHelper.isEmpty(deviceId)) {
            return;
        }
        String referralId = AppPreferences.INSTANCE.getBranchDevicePrefix() + deviceId;
        Branch.getAutoInstance(_context).setIdentity(referralId);
        _analyticsHelper.sendSelectedDevice(referralId, deviceModel);
        _liveReferralInfo.postValue(new ReferralStatusInfo(referralId, deviceModel));
    }

    /**
     * Forgets the user's referral info (hidden settings); the next connected drone records it again.
     */
    public void clearData() {
        _liveReferralInfo.postValue(null);
    }

    /**
     * A payload naming an inviting user makes this user a referred one.
     */
    void onPayload(BranchDataPayload payload) {
        if (StringHelper.isEmpty(payload.getReferrer())) {
            return;
        }
        _analyticsHelper.sendReferred();
        _liveReferredLink.postValue(new ReferredUrlItem(payload.getReferringLink(), payload.getReferrer()));
    }
}
