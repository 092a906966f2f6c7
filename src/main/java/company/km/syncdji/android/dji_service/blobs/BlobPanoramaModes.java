package company.km.syncdji.android.dji_service.blobs;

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
     * True for the modes the in-app 3D preview supports: sphere (360) and wide (180).
     */
    public static boolean allow3DPreview(int panoramaMode) {
        return panoramaMode == SPHERE || panoramaMode == WIDE_180;
    }
}
