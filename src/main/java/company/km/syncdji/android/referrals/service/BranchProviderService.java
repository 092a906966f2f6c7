/*
 * Initialises the Branch SDK when the singleton is built and, for each intent passed to setup,
 * starts a Branch session whose result is filtered before being routed. Only successful sessions
 * from a clicked Branch link go on, first to ReferralService and then to the one optional deeplink
 * callback.
 */
package company.km.syncdji.android.referrals.service;

import android.content.Intent;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.referrals.objects.BranchDataPayload;

import io.branch.referral.Branch;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts the Branch session for an intent and hands a clicked link's payload to the referral
 * service and to the deep link callback.
 */
@Singleton
public class BranchProviderService {
    private final ReferralService _referralService;
    private IBranchParametersCallback _callback;

    @Inject
    public BranchProviderService(ProgramController context, ReferralService referralService) {
        _referralService = referralService;
        // Must run before setup, which reads the shared instance through Branch.getInstance().
        Branch.getAutoInstance(context);
    }

    public void setDeeplinkCallback(IBranchParametersCallback callback) {
        // Holds one callback: a new call replaces the old one, and null stops delivery.
        _callback = callback;
    }

    public void setup(Intent intent) {
        // Errors are logged and dropped, and sessions not opened by a link click end here too, so
        // neither receiver hears of them. A null intent passes null as the link data.
        Branch.getInstance().initSession((params, error) -> {
            if (error != null) {
                LogWriter.d("Branch session failed: " + error.getMessage());
                return;
            }
            BranchDataPayload payload = new BranchDataPayload(params);
            if (!payload.isClickedBranchLink()) {
                return;
            }
            _referralService.onPayload(payload);
            if (_callback != null) {
                _callback.processPayloadData(payload);
            }
        }, intent == null ? null : intent.getData());
    }

    public interface IBranchParametersCallback {
        void processPayloadData(BranchDataPayload payload);
    }
}
