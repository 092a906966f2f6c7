package company.km.syncdji.android.dji_service.blobs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FilenameUtils;
import org.jcodec.api.SequenceEncoder;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.storage.VideoFrames;
import company.km.syncdji.android.image_styles.StylesUtil;

import dji.sdk.media.MediaFile;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Comparator;
import java.util.List;

/**
 * Flag 128: renders the hyperlapse's active frames, in shooting order and with its style, into an
 * H.264 video (jcodec, FPS frames a second) in the library, named by
 * StorageUtil.hyperlapseIdentifier of the parameters the operation was queued with (a render of
 * the same parameters is kept). Frames still on the drone are fetched into the cache.
 */
class BlobActionHyperlapse extends BlobActionDownload {
    static final int FPS = 25;
    /**
     * Frames are decoded at a power of two of their size below twice this (px, the longer side).
     */
    private static final int MAX_SIZE = 1920;

    BlobActionHyperlapse(IBlobOperationContext context, BlobOperation operation) {
        super(context, operation, 128);
    }

    @Override
    public void run() throws Exception {
        final DjiBlob blob = getOperation().getBlob();
        final BlobDataHyperLapse settings = getOperation().getEntity().Data.getHyperlapseSettings();
        final ISync4DjiContext context = getContext().getContext();
        final String id = StorageUtil.hyperlapseIdentifier(settings);
        if (getContext().getBlob(id) != null) {
            return;
        }
        final List<IMediaBlob> frames = getContext().getHyperlapseEntries(blob);
        frames.sort(Comparator.comparingLong(IMediaBlob::getCreationDate));
        final IBlobStyle style = StylesUtil.of(settings.Style);
        final File video = new File(StorageUtil.getTempDir(context), id);
        final SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(video, FPS);
        int width = 0, height = 0;
        for (int i = 0; i < frames.size(); i++) {
            if (isStopped()) {
                throw new InterruptedIOException("Stopped");
            }
            Bitmap frame = loadFrame(context, frames.get(i));
            if (i == 0) {
                // H.264 wants even sizes; every frame takes the first one's
                width = frame.getWidth() & ~1;
                height = frame.getHeight() & ~1;
            }
            if (frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            encoder.encodeNativeFrame(VideoFrames.toPicture(StylesUtil.apply(style, frame)));
            progress(frames.size(), i + 1, 0);
        }
        encoder.finish();
        final File target = StorageUtil.getDataFile(context, id);
        if (!StorageUtil.moveFile(video, target)) {
            throw new IOException("Failed to move the render to " + target);
        }
        final EntityBlob entity = new EntityBlob();
        entity.Identifier = id;
        entity.MediaType = DjiBlob.MEDIA_MP4;
        entity.Duration = frames.size() / (double) FPS;
        entity.FileSize = target.length();
        entity.FileName = FilenameUtils.getBaseName(blob.getEntity().FileName) + StorageUtil.HYPERLAPSE_VIDEO_EXTENSION;
        entity.CreationDate = getContext().nextCreationDate(blob);
        entity.LocalFlag = 1;
        getContext().addBlob(entity);
    }

    /**
     * The frame's picture; fetched from the drone into the cache when not in the library.
     */
    private Bitmap loadFrame(ISync4DjiContext context, IMediaBlob frame) throws Exception {
        if (frame.isLocal()) {
            return decode(StorageUtil.getDataFile(context, frame.getFileIdentifier()));
        }
        final MediaFile media = getContext().getMediaFile(frame);
        if (media == null) {
            throw new IllegalStateException("The drone file is not available: " + frame.getId());
        }
        final File fetched = fetchFileData(media, new File(StorageUtil.getTempDir(context), frame.getFileIdentifier()));
        try {
            return decode(fetched);
        }
        finally {
            fetched.delete();
        }
    }

    private static Bitmap decode(File file) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + file);
        }
        return bitmap;
    }
}
