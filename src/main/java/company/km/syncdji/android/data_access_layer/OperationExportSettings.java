package company.km.syncdji.android.data_access_layer;

import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;

/**
 * The export settings (flag 8) an operation was queued with.
 */
public class OperationExportSettings {
    public BlobDataStyle Style;
    private MediaConfigsHolder.EPictureResolution Resolution;
    private WatermarkInfo Watermark;
    private boolean ProStatus;

    public OperationExportSettings() {
    }

    public MediaConfigsHolder.EPictureResolution getResolution() {
        return Resolution;
    }

    public void setResolution(MediaConfigsHolder.EPictureResolution resolution) {
        Resolution = resolution;
    }

    public WatermarkInfo getWatermarkInfo() {
        return Watermark;
    }

    public void setWatermarkInfo(WatermarkInfo watermarkInfo) {
        Watermark = watermarkInfo;
    }

    /** Whether the user had an active purchase when the export was queued. */
    public boolean isProStatus() {
        return ProStatus;
    }

    public void setProStatus(boolean proStatus) {
        ProStatus = proStatus;
    }
}
