package company.km.syncdji.android.ui.fragment.trim;

import android.graphics.Bitmap;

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

    /**
     * The frame's picture scaled to the given height; null when there is none. Slow: call it off
     * the main thread.
     */
    Bitmap loadBitmap(int height) throws Exception;
}
