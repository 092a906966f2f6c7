package company.km.syncdji.android.ui.fragment.trim;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;

import java.io.File;

/**
 * One frame of the trim strip: a second of a video.
 */
public interface IModelVideoFrame {
    IMediaBlob getBlob();

    File getPreviewFile();

    /**
     * @return the frame's second, from 1 to the duration.
     */
    int getSecond();
}
