package company.km.syncdji.android.preference;

/**
 * A trial period: start in ms and duration in days (minutes when
 * AppPreferences.isTrialInMinutes()).
 */
public class TrialRange {
    private final long _start;
    private final long _duration;

    public TrialRange(long start, long duration) {
        _start = start;
        _duration = duration;
    }

    public long getStart() {
        return _start;
    }

    public long getDuration() {
        return _duration;
    }
}
