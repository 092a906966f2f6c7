package company.km.syncdji.android.billing;

import androidx.lifecycle.LiveData;

public interface IViewModelProStatus {
    /**
     * True when the trial offer should open by itself.
     */
    LiveData<Boolean> getLiveTrialDialog();

    LiveData<IPurchaseStatus> getLiveProStatus();

    /**
     * True while the user is not pro, so "Be a pro" is offered.
     */
    LiveData<Boolean> getLiveBeAProStatus();

    /**
     * True once a purchase status has been published.
     */
    boolean isInitialized();
}
