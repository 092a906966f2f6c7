package company.km.syncdji.android.help_classes;

import android.os.SystemClock;

/**
 * Double-action guard (e.g. press back twice to exit): isCanExecute is true only when called
 * again within the delay of the previous call.
 */
public class ObserverTwiceDelay {
    private final int _delayMs;
    private long _lastCallMs = -1;

    public ObserverTwiceDelay(int delayMs) {
        _delayMs = delayMs;
    }

    public boolean isCanExecute() {
        long now = SystemClock.elapsedRealtime();
        if (_lastCallMs >= 0 && now - _lastCallMs <= _delayMs) {
            _lastCallMs = -1;
            return true;
        }
        _lastCallMs = now;
        return false;
    }
}
