package company.km.syncdji.android.dji_service.live_data_models;

/**
 * Playback state of a video context: the blob played, its position in ms (0 or less when
 * unknown) and whether playback stopped.
 */
public class VideoStreamInfo {
    private final String _blobId;
    private final long _current;
    private final boolean _stopped;

    public VideoStreamInfo(String blobId, long current, boolean stopped) {
        _blobId = blobId;
        _current = current;
        _stopped = stopped;
    }

    public String getBlobId() {
        return _blobId;
    }

    public long getCurrent() {
        return _current;
    }

    public boolean isStopped() {
        return _stopped;
    }
}
