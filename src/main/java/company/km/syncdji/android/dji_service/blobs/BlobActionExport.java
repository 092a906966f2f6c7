/*
 * Carries out the export-related flags of one operation on one blob, choosing the work by the flag
 * given at construction. Flag 8 builds the export file. A decodable non-RAW picture with export
 * settings goes through render, then the style, then drawWatermark, and is saved. Anything else is
 * copied from the library file unchanged. Flags 16 and 32 work only on that file, so they rely on
 * 8 having run first, as BlobActionUtil.ACTION_ORDER arranges; 32 then inserts a copy into the
 * media store.
 */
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
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.MediaConfigsHolder.EPanoWatermarkPosition;
import company.km.syncdji.android.help_classes.MediaConfigsHolder.EPictureResolution;
import company.km.syncdji.android.help_classes.MediaConfigsHolder.EWatermarkPosition;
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
 * resolution (at most Full HD without pro status), styled, watermarked and encoded as JPEG;
 * videos (a trimmed one is the copy flag 64 wrote, a hyperlapse its render), RAW and undecodable
 * files are copied as they are. 16 leaves the file to the share sheet, opened when the group is done; 32 copies it into
 * the device's media store.
 */
class BlobActionExport extends BlobActionBase {
    /**
     * Name of the subfolder under Pictures or Movies that every gallery copy goes into.
     */
    private static final String ALBUM = "SyncDrones";

    BlobActionExport(IBlobOperationContext context, BlobOperation operation, int flag) {
        super(context, operation, flag);
    }

    @Override
    public void run() throws Exception {
        final Context context = getContext().getContext().getApplicationContext();
        // All three flags use the same export path, so 16 and 32 find the file that 8 wrote.
        final File target = StorageUtil.getExportFile(context, getOperation());
        if (getType() == 8) {
            export(context, target);
        }
        else if (!target.exists()) {
            // Flags 16 and 32 need the file from flag 8; when it is absent the action fails rather
            // than sharing or saving nothing.
            throw new IOException("Nothing exported to " + target);
        }
        else if (getType() == 32) {
            // Once the file exists, flag 16 does nothing more here; only 32 copies it out.
            saveToGallery(context, target);
        }
    }

    private void export(Context context, File target) throws IOException {
        final DjiBlob blob = getOperation().getBlob();
        final EntityOperationData data = getOperation().getEntity().Data;
        // Without export settings no picture is rendered, and the source is copied as it is.
        final OperationExportSettings settings = data == null ? null : data.getOperationExportSettings();
        // A hyperlapse exports its rendered video (flag 128, named by its parameters).
        final BlobDataHyperLapse lapse = data != null && data.getHyperlapseSettings() != null ? data.getHyperlapseSettings() : blob.getHyperlapseParams();
        // Hyperlapse settings stored on the operation take precedence over the blob's own
        // parameters, so the identifier matches the render that flag 128 produced for this
        // operation.
        final File source = StorageUtil.getDataFile(context, blob.isHyperLapse() ? StorageUtil.hyperlapseIdentifier(lapse) : blob.getFileIdentifier());
        // RAW files, videos and pictures that render cannot decode get a null picture and fall
        // through to the plain copy below.
        Bitmap picture = blob.isPicture() && !blob.isRAW() && settings != null ? render(source, settings) : null;
        if (picture == null) {
            // Copy progress is forwarded as total, done and rate.
            StorageUtil.copyFile(source, target, false, (Long total, Long current, Long rate) -> progress(total, current, rate));
            return;
        }
        // The style is applied before the watermark, so the mark itself is drawn unstyled.
        picture = StylesUtil.apply(StylesUtil.of(settings.Style), picture);
        drawWatermark(context, picture, settings.getWatermarkInfo(), blob.is360Pano());
        // A null result from saveFile counts as a failed write.
        if (StorageUtil.saveFile(target, picture, true) == null) {
            throw new IOException("Failed to write " + target);
        }
        // Reports the single step as done.
        progress(1, 1, 0);
    }

    /**
     * The picture scaled down (never up) into the resolution's 16:9 box, mutable; null when the
     * file is no picture Android decodes.
     */
    private static Bitmap render(File file, OperationExportSettings settings) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size; outWidth and outHeight stay non-positive when the
        // file is not a decodable picture.
        decode(file, options);
        final int w = options.outWidth;
        final int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        // When no resolution is stored, the original size is used.
        EPictureResolution resolution = settings.getResolution() == null ? EPictureResolution.RESOLUTION_ORIGINAL : settings.getResolution();
        // Without pro status, any resolution whose ordinal comes before full HD is replaced by
        // full HD.
        if (!settings.isProStatus() && resolution.ordinal() < EPictureResolution.RESOLUTION_FULL_HD.ordinal()) {
            resolution = EPictureResolution.RESOLUTION_FULL_HD;
        }
        // Maximum longer-side sizes, indexed by ordinal; a value of 0 keeps the picture's own
        // size.
        final int box = new int[]{0, 3840, 1920, 1280}[resolution.ordinal()];
        // The picture must fit box on its longer side and box*9/16 on its shorter side, and is
        // never enlarged. For example, with a box of 1920 and a 4000x3000 picture: 1920/4000 =
        // 0.48 and 1080/3000 = 0.36, so the scale is 0.36 and the result is 1440x1080.
        final float scale = box == 0 ? 1f : Math.min(1f, Math.min((float) box / Math.max(w, h), box * 9f / 16 / Math.min(w, h)));
        final int width = Math.max(1, Math.round(w * scale));
        final int height = Math.max(1, Math.round(h * scale));
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        options.inSampleSize = 1;
        // Doubles the sample size while the sampled decode would still be at least the target
        // size. For 4000x3000 to 1440x1080 this stops at 2, which decodes 2000x1500 and leaves the
        // final scaling below.
        while (w / (options.inSampleSize * 2) >= width && h / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        final Bitmap decoded = decode(file, options);
        // When the sampled decode already has the exact size, no extra scaled copy is made.
        if (decoded == null || (decoded.getWidth() == width && decoded.getHeight() == height)) {
            return decoded;
        }
        final Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // The decoded bitmap is recycled once the scaled copy exists, freeing its pixels early.
        decoded.recycle();
        return scaled;
    }

    /**
     * The file decoded through a stream; null when unreadable.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        // The stream is closed whether decoding returns a bitmap or null.
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
        catch (IOException e) {
            // An unreadable file gives null, just like an undecodable one, so callers handle both
            // cases the same way.
            return null;
        }
    }

    /**
     * Draws the watermark image (the custom one, else the app's) in its corner, a fifth of the
     * picture's width wide; on a 360 panorama with NADIR, across the bottom pole instead.
     */
    private static void drawWatermark(Context context, Bitmap picture, WatermarkInfo info, boolean pano) {
        final EWatermarkPosition position = info == null ? null : info.getWatermarkPosition();
        final boolean nadir = pano && info != null && info.getPanoWatermarkPosition() == EPanoWatermarkPosition.NADIR;
        // Nothing is drawn without a position (or with NONE) unless a panorama asks for NADIR. In
        // the NADIR case info is known to be non-null, which the next line relies on.
        if (!nadir && (position == null || position == EWatermarkPosition.NONE)) {
            return;
        }
        // A missing or undecodable custom image falls back to the launcher icon.
        Bitmap mark = info.getWatermarkImagePath() == null ? null : decode(new File(info.getWatermarkImagePath()), null);
        if (mark == null) {
            mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }
        final int w = picture.getWidth();
        final int h = picture.getHeight();
        // In a corner, a 4000x3000 picture with a 200x100 mark gets an 800x400 mark. NADIR instead
        // spans the full width and an eighth of the height.
        final int markWidth = nadir ? w : Math.max(1, w / 5);
        final int markHeight = nadir ? h / 8 : Math.max(1, markWidth * mark.getHeight() / mark.getWidth());
        // The margin is a fortieth of the shorter side, for example 75 px for 4000x3000; NADIR
        // uses none.
        final int margin = nadir ? 0 : Math.min(w, h) / 40;
        // NADIR always starts at the left edge; the other positions sit in the left or right
        // corner, for example x = 4000-75-800 = 3125 on the right.
        final int x = position == EWatermarkPosition.TOP_LEFT || position == EWatermarkPosition.BOTTOM_LEFT || nadir ? margin : w - margin - markWidth;
        // Only TOP_LEFT and TOP_RIGHT without NADIR sit at the top; every other case is placed at
        // the bottom, for example y = 3000-75-400 = 2525.
        final int y = !nadir && (position == EWatermarkPosition.TOP_LEFT || position == EWatermarkPosition.TOP_RIGHT) ? margin : h - margin - markHeight;
        // The mark is stretched into the rectangle, with bitmap filtering for a smoother scale.
        new Canvas(picture).drawBitmap(mark, null, new Rect(x, y, x + markWidth, y + markHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Copies the export into the media store, under Pictures/ or Movies/ of the album.
     */
    private void saveToGallery(Context context, File file) throws IOException {
        // Whether the blob is a video decides both the media store table and the folder.
        final boolean video = getOperation().getBlob().isVideo();
        final String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
        final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        final String folder = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        // The title's base name takes the export file's extension, so a title DJI_0001.DNG and an
        // export abc.jpg give DJI_0001.jpg.
        final String name = FilenameUtils.getBaseName(getOperation().getTitle()) + "." + extension;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // For an extension MimeTypeMap does not know, the MIME type falls back to mp4 or jpeg
        // according to the media kind.
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : video ? "video/mp4" : "image/jpeg");
        // From API 29 the store places the file by relative path. Before that an absolute path in
        // DATA is needed, so the album folder is created first.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/" + ALBUM);
        }
        else {
            final File dir = new File(Environment.getExternalStoragePublicDirectory(folder), ALBUM);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getPath());
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null URI means the insert was refused; with a null resource the try block still runs
        // and throws below.
        try (OutputStream out = uri == null ? null : resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("The media store refused " + name);
            }
            FileUtils.copyFile(file, out);
        }
    }
}
