package company.km.syncdji.android.dji_service.blobs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityOperationData;
import company.km.syncdji.android.data_access_layer.OperationExportSettings;
import company.km.syncdji.android.data_access_layer.WatermarkInfo;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;
import company.km.syncdji.android.image_styles.StylesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Flags 8 (export with the stored settings), 16 (share) and 32 (save to gallery).
 * <p>
 * 8 writes the export file (StorageUtil.getExportFile): a picture is scaled down to the chosen
 * resolution, styled and watermarked, then encoded as JPEG; videos, RAW and undecodable files are
 * copied as they are (a trimmed video's blob is the trimmed copy flag 64 wrote). Without pro status
 * the resolution is at most Full HD. 16 leaves the file for the share sheet, which opens when the
 * whole group is done; 32 puts the file into the device's media store.
 */
class BlobActionExport extends BlobActionBase {
    private static final String ALBUM = "SyncDrones";

    BlobActionExport(IBlobOperationContext context, BlobOperation operation, int flag) {
        super(context, operation, flag);
    }

    @Override
    public void run() throws Exception {
        final Context context = getContext().getContext().getApplicationContext();
        final File target = StorageUtil.getExportFile(context, getOperation());
        if (getType() == 8) {
            export(context, target);
        }
        else if (!target.exists()) {
            throw new IOException("Nothing exported to " + target);
        }
        else if (getType() == 32) {
            saveToGallery(context, target);
        }
    }

    private void export(Context context, File target) throws IOException {
        final DjiBlob blob = getOperation().getBlob();
        final EntityOperationData data = getOperation().getEntity().Data;
        final OperationExportSettings settings = data == null ? null : data.getOperationExportSettings();
        // A hyperlapse exports the video its render (flag 128) wrote.
        final boolean rendered = blob.isHyperLapse() && data != null && data.getHyperlapseSettings() != null;
        final File source = StorageUtil.getDataFile(context, rendered ? StorageUtil.hyperlapseIdentifier(data.getHyperlapseSettings()) : blob.getFileIdentifier());
        Bitmap picture = blob.isPicture() && !blob.isRAW() && settings != null ? render(source, settings) : null;
        if (picture == null) {
            StorageUtil.copyFile(source, target, false, (Long total, Long current, Long rate) -> progress(total, current, rate));
            return;
        }
        progress(3, 1, 0);
        picture = StylesUtil.apply(StylesUtil.of(settings.Style), picture);
        progress(3, 2, 0);
        drawWatermark(context, picture, settings.getWatermarkInfo(), blob.is360Pano());
        if (StorageUtil.saveFile(target, picture, true) == null) {
            throw new IOException("Failed to write " + target);
        }
        progress(3, 3, 0);
    }

    /**
     * The picture scaled down to fit the resolution's box (never up), mutable; null when the file
     * is no picture Android decodes.
     */
    private static Bitmap render(File file, OperationExportSettings settings) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        MediaConfigsHolder.EPictureResolution resolution = settings.getResolution();
        if (!settings.isProStatus() && (resolution == null || resolution.ordinal() < MediaConfigsHolder.EPictureResolution.RESOLUTION_FULL_HD.ordinal())) {
            resolution = MediaConfigsHolder.EPictureResolution.RESOLUTION_FULL_HD;
        }
        final int[] box = resolution == MediaConfigsHolder.EPictureResolution.RESOLUTION_4K ? new int[]{3840, 2160}
                : resolution == MediaConfigsHolder.EPictureResolution.RESOLUTION_FULL_HD ? new int[]{1920, 1080}
                : resolution == MediaConfigsHolder.EPictureResolution.RESOLUTION_HD ? new int[]{1280, 720} : null;
        final int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        final int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        final float scale = box == null ? 1f : Math.min(1f, Math.min((float) box[0] / longSide, (float) box[1] / shortSide));
        final int width = Math.max(1, Math.round(bounds.outWidth * scale));
        final int height = Math.max(1, Math.round(bounds.outHeight * scale));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        final Bitmap decoded = decode(file, options);
        if (decoded == null || (decoded.getWidth() == width && decoded.getHeight() == height)) {
            return decoded;
        }
        final Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        decoded.recycle();
        return scaled;
    }

    /**
     * The file decoded through a stream; null when unreadable.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Draws the watermark image (the custom one, else the app's) in its corner, about a fifth of the
     * picture's width wide; on a 360 panorama with NADIR, across the bottom pole instead.
     */
    private static void drawWatermark(Context context, Bitmap picture, WatermarkInfo info, boolean pano) {
        if (info == null) {
            return;
        }
        final boolean nadir = pano && info.getPanoWatermarkPosition() == MediaConfigsHolder.EPanoWatermarkPosition.NADIR;
        final MediaConfigsHolder.EWatermarkPosition position = info.getWatermarkPosition();
        if (!nadir && (position == null || position == MediaConfigsHolder.EWatermarkPosition.NONE)) {
            return;
        }
        final String path = info.getWatermarkImagePath();
        Bitmap mark = path == null ? null : decode(new File(path), null);
        if (mark == null) {
            mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }
        final int w = picture.getWidth();
        final int h = picture.getHeight();
        final Rect rect;
        if (nadir) {
            rect = new Rect(0, h - h / 8, w, h);
        }
        else {
            final int markWidth = Math.max(1, w / 5);
            final int markHeight = Math.max(1, markWidth * mark.getHeight() / mark.getWidth());
            final int margin = Math.min(w, h) / 40;
            final boolean left = position == MediaConfigsHolder.EWatermarkPosition.TOP_LEFT || position == MediaConfigsHolder.EWatermarkPosition.BOTTOM_LEFT;
            final boolean top = position == MediaConfigsHolder.EWatermarkPosition.TOP_LEFT || position == MediaConfigsHolder.EWatermarkPosition.TOP_RIGHT;
            final int x = left ? margin : w - margin - markWidth;
            final int y = top ? margin : h - margin - markHeight;
            rect = new Rect(x, y, x + markWidth, y + markHeight);
        }
        new Canvas(picture).drawBitmap(mark, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Copies the export into the media store: Pictures/ or Movies/ of the album.
     */
    private void saveToGallery(Context context, File file) throws IOException {
        final DjiBlob blob = getOperation().getBlob();
        final String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = blob.isVideo() ? "video/mp4" : "image/jpeg";
        }
        final String folder = blob.isVideo() ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        final String name = FilenameUtils.getBaseName(getOperation().getTitle()) + "." + extension;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/" + ALBUM);
        }
        else {
            final File dir = new File(Environment.getExternalStoragePublicDirectory(folder), ALBUM);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getPath());
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(blob.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("The media store refused " + name);
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("No stream for " + uri);
            }
            FileUtils.copyFile(file, out);
        }
    }
}
