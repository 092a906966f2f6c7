package company.km.syncdji.android.dji_service.extensions;

/**
 * One progress report of a running action: bytes (or steps) done out of the total, and the
 * transfer rate in bytes per second.
 */
public class ActionProgressStamp {
    private final long _total;
    private final long _current;
    private final long _rate;

    public ActionProgressStamp(long total, long current, long rate) {
        _total = total;
        _current = current;
        _rate = rate;
    }

    public long getTotal() {
        return _total;
    }

    public long getCurrent() {
        return _current;
    }

    public long getRate() {
        return _rate;
    }

    /**
     * Bytes per second since startNanoTime (a System.nanoTime() value). Less than a millisecond of
     * elapsed time counts as one millisecond.
     */
    public static long rate(long startNanoTime, long bytesDone) {
        final long elapsedMs = Math.max(1, (System.nanoTime() - startNanoTime) / 1_000_000L);
        return bytesDone * 1000L / elapsedMs;
    }
}
