package company.km.syncdji.android.dji_service.view_models;

import company.km.syncdji.android.dji_service.blobs.trim_video.BlobDataVideoTrim;
import company.km.syncdji.android.dji_service.blobs.trim_video.IVideoTrimParams;

import java.util.List;

/**
 * The frames of a video (one per second) and the selected range [start, end) in whole seconds.
 */
public class VideoFramesContent<T> {
    private final int _totalSec;
    private final List<T> _frames;
    private volatile int _startSec;
    private volatile int _endSec;

    public VideoFramesContent(int startSec, int lengthSec, int totalSec, List<T> frames) {
        _startSec = startSec;
        _endSec = startSec + lengthSec;
        _totalSec = totalSec;
        _frames = frames;
    }

    public List<T> getFrames() {
        return _frames;
    }

    public int getStartSeconds() {
        return _startSec;
    }

    public int getEndSeconds() {
        return _endSec;
    }

    public int getTotalSeconds() {
        return _totalSec;
    }

    public int getStartInMillis() {
        return _startSec * 1000;
    }

    public long getEndInMillis() {
        return _endSec * 1000L;
    }

    public void setRange(int startSeconds, int endSeconds) {
        _startSec = startSeconds;
        _endSec = endSeconds;
    }

    public boolean isFull() {
        return _startSec <= 0 && _endSec >= _totalSec;
    }

    /**
     * The range in ms with an inclusive end (end - 1 ms), which ViewModelVideoTrim.load reads back
     * to the same seconds; null for the whole video, which clears the trim.
     */
    public IVideoTrimParams toParams() {
        if (isFull())
            return null;
        BlobDataVideoTrim params = new BlobDataVideoTrim();
        params.StartTime = getStartInMillis();
        params.EndTime = getEndInMillis() - 1;
        return params;
    }
}
