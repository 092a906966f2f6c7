/*
 * Holds one second of a video and loads its thumbnail on demand, choosing the decode path by
 * whether the blob is local.
 */
package company.km.syncdji.android.ui.fragment.trim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.storage.VideoFrames;

import java.io.File;

public class ModelVideoFrame implements IModelVideoFrame {
    private final IMediaBlob _blob;
    private final File _previewFile;
    private final int _second;

    public ModelVideoFrame(IMediaBlob blob, File previewFile, int second) {
        _blob = blob;
        _previewFile = previewFile;
        _second = second;
    }

    @Override
    public IMediaBlob getBlob() {
        return _blob;
    }

    @Override
    public File getPreviewFile() {
        return _previewFile;
    }

    @Override
    public int getSecond() {
        return _second;
    }

    /**
     * A library video's frame at the start of its second (the preview file is the video), else
     * the drone video's preview image.
     */
    @Override
    public Bitmap loadBitmap(int height) throws Exception {
        // Seconds are numbered from 1, so the first second reads offset 0.
        final Bitmap bitmap = _blob.isLocal()
                ? VideoFrames.frameAt(_previewFile, _second - 1)
                : BitmapFactory.decodeFile(_previewFile.getPath());
        // Keeps the aspect ratio: a 1920 x 1080 frame at height 96 becomes 1920 * 96 / 1080 = 170
        // px wide; multiplying before dividing keeps integer precision.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * height / bitmap.getHeight(), height, true);
    }
}
