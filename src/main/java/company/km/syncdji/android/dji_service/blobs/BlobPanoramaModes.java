package company.km.syncdji.android.dji_service.blobs;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Panorama modes stored in EntityBlob.PanoramaMode.
 */
public class BlobPanoramaModes {
    public static final int NONE = 0;
    public static final int SPHERE = 1;
    public static final int WIDE_180 = 2;
    public static final int HORIZONTAL = 3;
    public static final int VERTICAL = 4;

    /**
     * The mode of a picture by its proportions, read from the file: 2:1 is a sphere, wider a 180°
     * panorama.
     */
    public static int of(File picture) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        if (bounds.outHeight <= 0 || bounds.outWidth < 2 * bounds.outHeight)
            return NONE;
        return bounds.outWidth == 2 * bounds.outHeight ? SPHERE : WIDE_180;
    }

    /**
     * True for the modes the in-app 3D preview supports: sphere (360) and wide (180).
     */
    public static boolean allow3DPreview(int panoramaMode) {
        return panoramaMode == SPHERE || panoramaMode == WIDE_180;
    }
}
