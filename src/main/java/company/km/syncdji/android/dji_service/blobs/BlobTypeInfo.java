package company.km.syncdji.android.dji_service.blobs;

/**
 * Kind details of a blob, as the drone reported them.
 */
public class BlobTypeInfo {
    private final int _mediaType;
    private final int _panoramaMode;

    public BlobTypeInfo(int mediaType, int panoramaMode) {
        _mediaType = mediaType;
        _panoramaMode = panoramaMode;
    }

    public int getMediaType() {
        return _mediaType;
    }

    /**
     * One of the BlobPanoramaModes constants.
     */
    public int getPanoramaMode() {
        return _panoramaMode;
    }
}
