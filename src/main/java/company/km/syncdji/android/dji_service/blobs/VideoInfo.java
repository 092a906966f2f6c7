package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.dji_service.blobs.trim_video.IVideoTrimParams;

import java.util.Locale;

/**
 * Duration (seconds) and trim range of a video blob.
 */
public class VideoInfo {
    /**
     * Shorter videos cannot be trimmed.
     */
    private static final double MIN_TRIM_DURATION = 2;

    private final double _duration;
    private final IVideoTrimParams _trimParams;

    public VideoInfo(double duration, IVideoTrimParams trimParams) {
        _duration = duration;
        _trimParams = trimParams;
    }

    /**
     * Null when the video is not trimmed.
     */
    public IVideoTrimParams getTrimParams() {
        return _trimParams;
    }

    public boolean hasTrimParams() {
        return _trimParams != null;
    }

    public boolean isTrimSupported() {
        return _duration >= MIN_TRIM_DURATION;
    }

    public double getDuration() {
        return _duration;
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public String formatDuration() {
        final long total = (long) _duration;
        final long hours = total / 3600;
        return hours > 0
               ? String.format(Locale.US, "%d:%02d:%02d", hours, total / 60 % 60, total % 60)
               : String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }
}
