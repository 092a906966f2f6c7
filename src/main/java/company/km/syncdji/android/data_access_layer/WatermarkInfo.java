/*
 * A Gson-serialised part of OperationExportSettings, saved inside an operation's JSON.
 */
package company.km.syncdji.android.data_access_layer;

import company.km.syncdji.android.help_classes.MediaConfigsHolder;

/**
 * The watermark of an export operation.
 */
public class WatermarkInfo {
    /**
     * Gson writes these private fields under their own names, so renaming a field makes operations
     * that are already stored read back a null for it.
     */
    private MediaConfigsHolder.EWatermarkPosition WatermarkPosition;
    private MediaConfigsHolder.EPanoWatermarkPosition PanoWatermarkPosition;
    /**
     * A file path to the watermark image; null means none was set.
     */
    private String WatermarkImagePath;

    public WatermarkInfo() {
    }

    public MediaConfigsHolder.EWatermarkPosition getWatermarkPosition() {
        return WatermarkPosition;
    }

    public void setWatermarkPosition(MediaConfigsHolder.EWatermarkPosition position) {
        WatermarkPosition = position;
    }

    public MediaConfigsHolder.EPanoWatermarkPosition getPanoWatermarkPosition() {
        return PanoWatermarkPosition;
    }

    public void setPanoWatermarkPosition(MediaConfigsHolder.EPanoWatermarkPosition position) {
        PanoWatermarkPosition = position;
    }

    public String getWatermarkImagePath() {
        return WatermarkImagePath;
    }

    public void setWatermarkImagePath(String path) {
        WatermarkImagePath = path;
    }
}
