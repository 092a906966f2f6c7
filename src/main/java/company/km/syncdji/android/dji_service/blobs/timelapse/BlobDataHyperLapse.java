package company.km.syncdji.android.dji_service.blobs.timelapse;

import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;

/**
 * Stored (Gson) parameters of a hyperlapse: the number of frames it keeps and its style.
 */
public class BlobDataHyperLapse {
    public int FramesCount;
    public BlobDataStyle Style;

    public BlobDataHyperLapse() {
    }
}
