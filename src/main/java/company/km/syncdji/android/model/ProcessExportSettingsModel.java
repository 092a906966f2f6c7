package company.km.syncdji.android.model;

import company.km.syncdji.android.data_access_layer.EntityOperationData;
import company.km.syncdji.android.data_access_layer.OperationExportSettings;
import company.km.syncdji.android.data_access_layer.WatermarkInfo;
import company.km.syncdji.android.dji_service.blobs.BlobOperation;
import company.km.syncdji.android.dji_service.blobs.IOperation;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobDataStyle;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;

import java.util.Objects;

/**
 * The export settings of a process request (flag 8): watermark, resolution and style.
 */
public class ProcessExportSettingsModel {

    /**
     * Watermark part of the export settings.
     */
    public static class Watermark {
        public MediaConfigsHolder.EWatermarkPosition WatermarkPosition = MediaConfigsHolder.EWatermarkPosition.NONE;
        public MediaConfigsHolder.EPanoWatermarkPosition PanoWatermarkPosition = MediaConfigsHolder.EPanoWatermarkPosition.NONE;
        public String WatermarkPath;
    }

    public Watermark WatermarkSettings = new Watermark();
    public MediaConfigsHolder.EPictureResolution Resolution = MediaConfigsHolder.EPictureResolution.RESOLUTION_ORIGINAL;
    public IBlobDataStyle BlobStyle;

    /**
     * True when the export settings stored in the operation equal these: resolution, watermark
     * and, when this model names one, the style. The pano watermark is compared only when the
     * operation stored one (OperationsManager stores it for 360 panoramas only); without a style
     * here the operation took the blob's own style, which is not a difference.
     */
    public boolean equalsToOperation(IOperation op) {
        if (!(op instanceof BlobOperation)) {
            return false;
        }
        EntityOperationData data = ((BlobOperation) op).getEntity().Data;
        OperationExportSettings settings = data == null ? null : data.getOperationExportSettings();
        if (settings == null || settings.getResolution() != Resolution) {
            return false;
        }
        WatermarkInfo watermark = settings.getWatermarkInfo();
        Watermark own = WatermarkSettings != null ? WatermarkSettings : new Watermark();
        if (watermark == null
                || watermark.getWatermarkPosition() != own.WatermarkPosition
                || (watermark.getPanoWatermarkPosition() != null && watermark.getPanoWatermarkPosition() != own.PanoWatermarkPosition)
                || !Objects.equals(watermark.getWatermarkImagePath(), own.WatermarkPath)) {
            return false;
        }
        return BlobStyle == null || (settings.Style != null && Objects.equals(BlobStyle.getId(), settings.Style.getId()));
    }
}
