package company.km.syncdji.android.dji_service.blobs.trim_video;

/**
 * A trim range of a video in milliseconds; the end is inclusive.
 */
public interface IVideoTrimParams {
    long getStartTime();

    long getEndTime();
}
