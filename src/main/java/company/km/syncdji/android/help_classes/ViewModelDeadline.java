package company.km.syncdji.android.help_classes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Whether this build is past its deadline, which blocks it behind the update panel. No
 * configuration names a deadline for this build, so it never blocks.
 */
public class ViewModelDeadline extends androidx.lifecycle.ViewModel {
    private final MutableLiveData<Boolean> _isDeadline = new MutableLiveData<>(false);

    public ViewModelDeadline() {
    }

    public LiveData<Boolean> getIsDeadline() {
        return _isDeadline;
    }
}
