package company.km.syncdji.android.dji_module;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool for short IO and analytics work that must not block the callers'
 * own executors.
 */
public final class ExecutorHolder {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ExecutorHolder() {
    }
}
