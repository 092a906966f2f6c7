package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.blobs.trim_video.BlobDataVideoTrim;

/**
 * Extra data of a blob, stored as JSON in EntityBlob.Data.
 */
public class BlobData {
    public BlobDataHyperLapse TimeLapse;
    public BlobDataStyle Style;
    public BlobDataVideoTrim VideoTrim;

    public BlobData() {
    }
}
