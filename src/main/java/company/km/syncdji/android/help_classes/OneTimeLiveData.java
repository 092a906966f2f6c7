package company.km.syncdji.android.help_classes;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A one-shot event. observeOnce delivers only a value set after it subscribed, once, and then
 * removes the observer; a value set earlier is not replayed, so a reused instance never shows a
 * stale result.
 */
public class OneTimeLiveData<T> extends MutableLiveData<T> {
    /** Number of setValue calls so far; read and written on the main thread. */
    private int _version;

    public OneTimeLiveData() {
    }

    @Override
    public void setValue(T value) {
        _version++;
        super.setValue(value);
    }

    @MainThread
    public void observeOnce(LifecycleOwner owner, Observer<T> observer) {
        final int startVersion = _version;
        observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (_version == startVersion) {
                    return;
                }
                removeObserver(this);
                observer.onChanged(value);
            }
        });
    }
}
