package company.km.syncdji.android.help_classes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import company.km.syncdji.android.ProgramController;

import java.util.Date;

/**
 * Whether this build is past its deadline, which blocks it behind the update panel: the remote
 * config names a deadline per version code ("Deadlines"); no deadline, no block.
 */
public class ViewModelDeadline extends androidx.lifecycle.ViewModel {
    private final LiveData<Boolean> _isDeadline;

    public ViewModelDeadline() {
        String version = String.valueOf(My.Application.getVersionCode());
        _isDeadline = Transformations.map(ProgramController.getFullInitComponent().remoteConfigManager().getLiveRemoteConfig(), config -> {
            Date deadline = config == null ? null : config.getDeadline(version);
            return deadline != null && deadline.getTime() <= DateTimeHelper.utcNowInMillis();
        });
    }

    public LiveData<Boolean> getIsDeadline() {
        return _isDeadline;
    }
}
