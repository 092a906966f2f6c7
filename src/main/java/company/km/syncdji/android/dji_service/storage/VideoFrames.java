package company.km.syncdji.android.dji_service.storage;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;

/**
 * Video frames as bitmaps and back, through jcodec (pure Java H.264), so it works without the
 * platform's codecs.
 */
public class VideoFrames {
    private VideoFrames() {
    }

    /**
     * The frame shown at the given second of an H.264 MP4.
     */
    public static Bitmap frameAt(File video, double second) throws IOException, JCodecException {
        Picture frame = FrameGrab.getFrameAtSec(video, second);
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[data.length / 3];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
        return Bitmap.createBitmap(pixels, 0, rgb.getWidth(), frame.getCroppedWidth(), frame.getCroppedHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * The bitmap as an RGB picture for jcodec's encoder (jcodec keeps samples minus 128).
     */
    public static Picture toPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            data[3 * i] = (byte) ((pixels[i] >> 16 & 0xff) - 128);
            data[3 * i + 1] = (byte) ((pixels[i] >> 8 & 0xff) - 128);
            data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        return picture;
    }
}
