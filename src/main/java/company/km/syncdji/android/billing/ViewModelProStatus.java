/*
 * Gives screens the purchases manager's live status plus two streams built from it: one says
 * whether to show the be-a-pro prompt, the other whether the trial dialog should open. The
 * constructor takes both managers from the full init component, so that component must be ready
 * before this view model is created. The trial-dialog stream merges purchase status with remote
 * config and checks again each time either one emits.
 */
package company.km.syncdji.android.billing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.help_classes.ETrialMode;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.remote_configs.IRemoteConfigManager;

/**
 * Pro status for the screens, from the app's purchases manager and remote config.
 */
public class ViewModelProStatus extends ViewModel implements IViewModelProStatus {
    private final IPurchasesManager _purchasesManager;
    private final IRemoteConfigManager _remoteConfigManager;
    private final MediatorLiveData<Boolean> _liveTrialDialog = new MediatorLiveData<>();
    private final LiveData<Boolean> _liveBeAProStatus;

    public ViewModelProStatus() {
        _purchasesManager = ProgramController.getFullInitComponent().purchasesManager();
        _remoteConfigManager = ProgramController.getFullInitComponent().remoteConfigManager();
        // A null status maps to false, so the prompt stays hidden until the manager posts its
        // first status.
        _liveBeAProStatus = Transformations.map(_purchasesManager.getLivePurchasesState(), status -> status != null && !status.isPro());
        // Both sources run the same check, so a change in either the purchase status or the config
        // is judged against the latest value of the other.
        _liveTrialDialog.addSource(_purchasesManager.getLivePurchasesState(), status -> updateTrialDialog());
        _liveTrialDialog.addSource(_remoteConfigManager.getLiveRemoteConfig(), config -> updateTrialDialog());
    }

    /**
     * The trial opens by itself for a user who never had one nor is pro, when the config gives a
     * trial period and does not keep the trial for explicit requests (BY_INVOKE).
     */
    private void updateTrialDialog() {
        IPurchaseStatus status = _purchasesManager.getLivePurchasesState().getValue();
        IRemoteConfig config = _remoteConfigManager.getLiveRemoteConfig().getValue();
        if (status == null || config == null || status.isPro() || status.isTrial() || status.isTrialExpired()) {
            return;
        }
        Integer period = config.getTrialPeriod();
        ETrialMode mode = config.getTrialMode();
        if (period != null && period > 0 && mode != null && mode != ETrialMode.BY_INVOKE
                && !Boolean.TRUE.equals(_liveTrialDialog.getValue())) {
            _liveTrialDialog.setValue(true);
        }
    }

    @Override
    public LiveData<Boolean> getLiveTrialDialog() {
        return _liveTrialDialog;
    }

    @Override
    public LiveData<IPurchaseStatus> getLiveProStatus() {
        return _purchasesManager.getLivePurchasesState();
    }

    @Override
    public LiveData<Boolean> getLiveBeAProStatus() {
        return _liveBeAProStatus;
    }

    @Override
    public boolean isInitialized() {
        // Stays false until the manager has posted its first status.
        return _purchasesManager.getLivePurchasesState().getValue() != null;
    }
}
