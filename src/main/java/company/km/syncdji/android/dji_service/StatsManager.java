package company.km.syncdji.android.dji_service;

import company.km.syncdji.android.dji_service.blobs.IBlobAction;
import company.km.syncdji.android.dji_service.blobs.IOperation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transfer-rate statistics. Each action of an operation keeps a smoothed rate; the rate of the
 * latest update of any action serves actions that have none yet. Thread-safe: updates come from
 * the operations' own threads.
 */
public class StatsManager {
    /** Weight of a new sample in the smoothed rate. */
    private static final double SMOOTHING = 0.3;

    private final Map<IBlobAction, Double> _rates = new ConcurrentHashMap<>();
    private volatile double _lastRate;

    public StatsManager(OperationsManager manager) {
    }

    /**
     * @param rate bytes per second
     */
    public void onUpdateRate(IOperation operation, IBlobAction action, long rate) {
        if (action == null || rate <= 0)
            return;
        _rates.merge(action, (double) rate, (old, next) -> old + SMOOTHING * (next - old));
        _lastRate = rate;
    }

    /**
     * @param progress the bytes still to transfer
     * @return the remaining time in milliseconds, or -1 while no rate is known
     */
    public long getEta(IOperation operation, IBlobAction action, long progress) {
        Double rate = action == null ? null : _rates.get(action);
        double value = rate != null ? rate : _lastRate;
        if (value <= 0)
            return -1;
        return (long) (Math.max(0, progress) * 1000d / value);
    }
}
