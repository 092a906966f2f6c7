/*
 * Each poll reports once and schedules itself again 50 ms later on the same handler, so reports
 * continue until stop removes the pending poll.
 */
package company.km.syncdji.android.dji_service;

import android.os.Handler;

/**
 * While started, polls the local video's duration and position on the handler's thread and
 * reports them through onProgressChanged.
 */
public abstract class VideoContextObserver {
    private static final long INTERVAL_MS = 50;

    private final Handler _handler;
    private final LocalVideoContext _videoContext;
    /**
     * Kept as one instance so removeCallbacks matches the runnable that was posted.
     */
    private final Runnable _poll = this::poll;

    public VideoContextObserver(Handler handler, LocalVideoContext videoContext) {
        _handler = handler;
        _videoContext = videoContext;
    }

    public abstract void onProgressChanged(long duration, long position);

    public void start() {
        // Removing first keeps repeated start calls from running two polling chains.
        _handler.removeCallbacks(_poll);
        _handler.post(_poll);
    }

    public void stop() {
        _handler.removeCallbacks(_poll);
    }

    private void poll() {
        onProgressChanged(_videoContext.getDuration(), _videoContext.getPosition());
        _handler.postDelayed(_poll, INTERVAL_MS);
    }
}
