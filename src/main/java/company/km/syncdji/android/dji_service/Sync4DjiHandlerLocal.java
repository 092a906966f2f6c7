/*
 * Makes thumbnails and previews for library items without going to a drone. Each request goes to
 * one worker thread, which returns a cached file if there is one. Otherwise it scales the local
 * data file (a picture, or a video's first frame), saves the result and reports it. Pending work
 * is kept in a map keyed by thumbName so cancelTask can find it, and the worker removes its own
 * entry when done. The static helpers read or write the same thumbnail folder for callers that
 * hold no handler.
 */
package company.km.syncdji.android.dji_service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.log.LogWriter;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Thumbnails and previews of library items, made from their local data files on a worker thread
 * and kept in the thumbnail folder.
 */
public class Sync4DjiHandlerLocal implements ISync4DjiHandler {
    /**
     * Longest side of a thumbnail in pixels; scaledImage never enlarges, so smaller sources keep
     * their size.
     */
    static final int THUMBNAIL_SIZE = 160;
    static final int PREVIEW_SIZE = 960;

    private final ISync4DjiContext _context;
    /**
     * One thread, so requests run one at a time in the order they were submitted.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();
    /**
     * Concurrent because the worker's finally block removes entries while callers add and cancel
     * them.
     */
    private final Map<String, Future<?>> _tasks = new ConcurrentHashMap<>();

    Sync4DjiHandlerLocal(ISync4DjiContext context) {
        _context = context;
    }

    /** The thumbnail (small) or preview (medium) file name of a blob. */
    static String thumbName(IMediaBlob blob, boolean preview) {
        // A blob with id "42" gives "t_42.jpg", or "p_42.jpg" for a preview; the remote handler
        // saves fetched images under the same names.
        return (preview ? "p_" : "t_") + blob.getId() + ".jpg";
    }

    @Override
    public void readThumbnail(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch) {
        // autoFetch has no effect here, because the single worker takes requests strictly in
        // order.
        read(blob, cb, false);
    }

    @Override
    public void readPreview(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch) {
        read(blob, cb, true);
    }

    @Override
    public void cancelTask(IMediaBlob blob, boolean preview) {
        Future<?> task = _tasks.remove(thumbName(blob, preview));
        // cancel(false) only drops a task that has not started; a running one finishes and still
        // calls back.
        if (task != null)
            task.cancel(false);
    }

    private void read(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean preview) {
        String key = thumbName(blob, preview);
        // A second request for the same key replaces the stored Future, so only the newest can be
        // cancelled, but both still run.
        _tasks.put(key, _executor.submit(() -> {
            try {
                // The cache is looked up by the blob's own thumb or preview name, while new files
                // are written under key. The callback flag is false for a cached file and true for
                // a newly made one.
                File cached = StorageUtil.getThumbFileIfExists(_context, preview ? blob.getPreviewName() : blob.getThumbName());
                if (cached != null) {
                    cb.run(thumbFile(cached, preview), false);
                    return;
                }
                File data = StorageUtil.getDataFileIfExists(_context, blob.getFileIdentifier());
                Bitmap bitmap = data == null ? null : scaledImage(data, blob.isVideo(), preview ? PREVIEW_SIZE : THUMBNAIL_SIZE);
                // There is no data file, or the image cannot be decoded, or saving fails: in each
                // case the caller gets no callback at all.
                File file = bitmap == null ? null : StorageUtil.saveThumb(_context, key, bitmap);
                if (file != null)
                    cb.run(thumbFile(file, preview), true);
            } catch (Exception e) {
                // Errors are logged and swallowed, and finally still clears the map entry.
                LogWriter.e(e);
            } finally {
                _tasks.remove(key);
            }
        }));
    }

    private static ThumbFile thumbFile(File file, boolean preview) {
        return preview ? ThumbFile.thumbMedium(file) : ThumbFile.thumbSmall(file);
    }

    /** The picture, or a video's first frame, scaled to fit maxSize; null when unreadable. */
    static Bitmap scaledImage(File file, boolean video, int maxSize) {
        Bitmap source;
        if (video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A missing or unreadable video makes setDataSource or getFrameAtTime throw, which
                // is treated as no image.
                retriever.setDataSource(file.getAbsolutePath());
                source = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                source = null;
            } finally {
                try {
                    // Errors from release are ignored, so a frame already read is still returned.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This pass reads only width and height, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halves while both sides would still be at least maxSize. A 4000x3000 photo with
            // maxSize 160 stops at 16 (about 250x187), since 32 would give 125 wide. An unreadable
            // file leaves the bounds negative, so the sample size stays 1 and decodeFile returns
            // null.
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxSize && bounds.outHeight / (options.inSampleSize * 2) >= maxSize)
                options.inSampleSize *= 2;
            source = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        if (source == null)
            return null;
        // Never enlarges: the 250x187 decode gets scale 0.64 and becomes 160x120. Math.max(1, ...)
        // keeps a very thin image from reaching zero width or height, which createScaledBitmap
        // rejects.
        float scale = Math.min(1f, (float) maxSize / Math.max(source.getWidth(), source.getHeight()));
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
    }

    /** Reads an already cached thumbnail; no call when there is none. */
    static void readThumbnail(ISync4DjiContext context, IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb) {
        File file = StorageUtil.getThumbFileIfExists(context, blob.getThumbName());
        if (file != null)
            cb.run(ThumbFile.thumbSmall(file), false);
    }

    /** Reads an already cached preview; no call when there is none. */
    static void readPreview(ISync4DjiContext context, IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch) {
        File file = StorageUtil.getThumbFileIfExists(context, blob.getPreviewName());
        if (file != null)
            cb.run(ThumbFile.thumbMedium(file), false);
    }

    /** Writes the bitmap as the blob's preview image. */
    static File createVideoPreview(ISync4DjiContext context, IMediaBlob blob, Bitmap bitmap) {
        // Saved under the same p_ name that read uses when it writes previews.
        return StorageUtil.saveThumb(context, thumbName(blob, true), bitmap);
    }
}
