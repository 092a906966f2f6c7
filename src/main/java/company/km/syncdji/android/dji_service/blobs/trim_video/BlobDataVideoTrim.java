package company.km.syncdji.android.dji_service.blobs.trim_video;

/**
 * Stored (Gson) trim range of a video, in milliseconds.
 */
public class BlobDataVideoTrim implements IVideoTrimParams {
    public long StartTime;
    public long EndTime;

    public BlobDataVideoTrim() {
    }

    @Override
    public long getStartTime() {
        return StartTime;
    }

    @Override
    public long getEndTime() {
        return EndTime;
    }
}
