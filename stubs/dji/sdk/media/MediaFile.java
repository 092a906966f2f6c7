// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJICameraError;
import dji.common.util.CommonCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * One file of the card folder. Name, size, date and type come from the file; the thumbnail and
 * the preview are scaled from the image (a video's first frame when jcodec can read it, else a
 * black frame); the data is copied out on fetch. A picture in a subfolder of the card is a
 * hyperlapse frame; one of 2:1 is a sphere panorama, a wider one a 180° panorama.
 */
public class MediaFile {
    public enum MediaType {
        JPEG,
        MP4,
        MOV,
        RAW_DNG,
        PANORAMA,
        TIFF,
        UNKNOWN
    }

    public enum VideoPlaybackStatus {
        STOPPED,
        PLAYING,
        PAUSED
    }

    private static final int THUMBNAIL_SIZE = 160;
    private static final int PREVIEW_SIZE = 960;

    private final File _file;
    private final int _index;
    private final boolean _hyperlapseFrame;
    private volatile Bitmap _thumbnail;
    private volatile Bitmap _preview;
    private volatile boolean _stopFetching;

    MediaFile(File file, int index, boolean hyperlapseFrame) {
        _file = file;
        _index = index;
        _hyperlapseFrame = hyperlapseFrame;
    }

    File getFile() {
        return _file;
    }

    public String getFileName() {
        return _file.getName();
    }

    public long getFileSize() {
        return _file.length();
    }

    /** Creation time in milliseconds (the file's modification time). */
    public long getTimeCreated() {
        return _file.lastModified();
    }

    public int getIndex() {
        return _index;
    }

    public MediaType getMediaType() {
        String name = _file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
            return MediaType.JPEG;
        if (name.endsWith(".mp4"))
            return MediaType.MP4;
        if (name.endsWith(".mov"))
            return MediaType.MOV;
        if (name.endsWith(".dng"))
            return MediaType.RAW_DNG;
        if (name.endsWith(".tif") || name.endsWith(".tiff"))
            return MediaType.TIFF;
        return MediaType.UNKNOWN;
    }

    /** Null for a video. */
    public SettingsDefinitions.ShootPhotoMode getShootPhotoMode() {
        if (isVideo())
            return null;
        if (_hyperlapseFrame)
            return SettingsDefinitions.ShootPhotoMode.HYPER_LAPSE;
        return getPanoramaMode() != SettingsDefinitions.PhotoPanoramaMode.UNKNOWN
                ? SettingsDefinitions.ShootPhotoMode.PANORAMA : SettingsDefinitions.ShootPhotoMode.SINGLE;
    }

    /** From the picture's proportions, read from the file. */
    public SettingsDefinitions.PhotoPanoramaMode getPanoramaMode() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_file.getAbsolutePath(), bounds);
        if (bounds.outHeight <= 0 || bounds.outWidth < 2 * bounds.outHeight)
            return SettingsDefinitions.PhotoPanoramaMode.UNKNOWN;
        return bounds.outWidth == 2 * bounds.outHeight
                ? SettingsDefinitions.PhotoPanoramaMode.PANORAMA_MODE_SPHERE : SettingsDefinitions.PhotoPanoramaMode.PANORAMA_MODE_180;
    }

    private boolean isVideo() {
        MediaType type = getMediaType();
        return type == MediaType.MP4 || type == MediaType.MOV;
    }

    /** For a video, the duration read from the MP4/MOV header; 0 for a photo. */
    public float getDurationInSeconds() {
        return isVideo() ? readMovieDuration(_file) : 0f;
    }

    public Bitmap getThumbnail() {
        return _thumbnail;
    }

    public Bitmap getPreview() {
        return _preview;
    }

    /**
     * In this stub the image is scaled from the local file, and the callback runs before the
     * method returns, on the caller's thread; in the SDK it is fetched from the aircraft's camera
     * and the callback comes later, so code that depends on that ordering will not show up here.
     */
    public void fetchThumbnail(CommonCallbacks.CompletionCallback callback) {
        _thumbnail = scaledImage(THUMBNAIL_SIZE);
        callback.onResult(_thumbnail == null ? DJICameraError.COMMON_EXECUTION_FAILED : null);
    }

    public void fetchPreview(CommonCallbacks.CompletionCallback callback) {
        _preview = scaledImage(PREVIEW_SIZE);
        callback.onResult(_preview == null ? DJICameraError.COMMON_EXECUTION_FAILED : null);
    }

    /**
     * Copies the file into destDir, named fileName plus the original extension (the original
     * name when fileName is null), reporting progress; the result is the written path.
     */
    public void fetchFileData(File destDir, String fileName, DownloadListener<String> listener) {
        _stopFetching = false;
        new Thread(() -> copyTo(destDir, fileName, listener), "MediaFile.fetchFileData").start();
    }

    public void stopFetchingFileData(CommonCallbacks.CompletionCallback callback) {
        _stopFetching = true;
        if (callback != null)
            callback.onResult(null);
    }

    private void copyTo(File destDir, String fileName, DownloadListener<String> listener) {
        String name = _file.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(destDir, fileName == null ? name : fileName + (dot >= 0 ? name.substring(dot) : ""));
        long total = _file.length();
        listener.onStart();
        try {
            if (!_file.isFile())
                throw new IOException("no such file");
            destDir.mkdirs();
            try (InputStream in = new FileInputStream(_file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                long current = 0;
                int read;
                while ((read = in.read(buffer)) > 0) {
                    if (_stopFetching)
                        throw new InterruptedIOException();
                    out.write(buffer, 0, read);
                    current += read;
                    listener.onRateUpdate(total, current, read);
                    listener.onProgress(total, current);
                }
            }
            listener.onSuccess(target.getAbsolutePath());
        } catch (InterruptedIOException e) {
            target.delete();
            listener.onFailure(DJICameraError.FETCH_CANCELED);
        } catch (IOException e) {
            target.delete();
            listener.onFailure(_file.isFile() ? DJICameraError.COMMON_EXECUTION_FAILED : DJICameraError.MEDIA_NO_SUCH_FILE);
        }
    }

    private static class InterruptedIOException extends IOException {
    }

    private Bitmap scaledImage(int maxSize) {
        Bitmap source = isVideo() ? videoFrame() : decodeImage(maxSize);
        if (source == null)
            return null;
        float scale = Math.min(1f, (float) maxSize / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    private Bitmap decodeImage(int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxSize && bounds.outHeight / (options.inSampleSize * 2) >= maxSize)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(_file.getAbsolutePath(), options);
    }

    /** The first frame, decoded by jcodec (H.264 MP4/MOV); a black frame when it cannot be read. */
    private Bitmap videoFrame() {
        try {
            Picture frame = FrameGrab.getFrameAtSec(_file, 0);
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[data.length / 3];
            for (int i = 0; i < pixels.length; i++) // jcodec keeps samples minus 128
                pixels[i] = 0xFF000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
            return Bitmap.createBitmap(pixels, 0, rgb.getWidth(), frame.getCroppedWidth(), frame.getCroppedHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Bitmap black = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE * 9 / 16, Bitmap.Config.ARGB_8888);
            black.eraseColor(Color.BLACK);
            return black;
        }
    }

    /** Duration from the 'mvhd' box of an ISO media file, 0 when it cannot be read. */
    private static float readMovieDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return readBoxes(in, 0, in.length());
        } catch (IOException e) {
            return 0f;
        }
    }

    private static float readBoxes(RandomAccessFile in, long start, long end) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xFFFFFFFFL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header)
                return 0f;
            if (type == 0x6D6F6F76) { // moov
                return readBoxes(in, position + header, position + size);
            }
            if (type == 0x6D766864) { // mvhd
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.skipBytes(16);
                    timescale = in.readInt() & 0xFFFFFFFFL;
                    duration = in.readLong();
                } else {
                    in.skipBytes(8);
                    timescale = in.readInt() & 0xFFFFFFFFL;
                    duration = in.readInt() & 0xFFFFFFFFL;
                }
                return timescale == 0 ? 0f : (float) duration / timescale;
            }
            position += size;
        }
        return 0f;
    }
}
