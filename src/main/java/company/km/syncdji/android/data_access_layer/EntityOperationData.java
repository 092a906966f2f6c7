package company.km.syncdji.android.data_access_layer;

import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;

/**
 * The settings an operation was queued with, stored as JSON inside EntityOperation.
 */
public class EntityOperationData {
    /** Set for a trimmed-video operation (flag 64). */
    public OperationTrimSettings Trim;
    private OperationExportSettings ExportSettings;
    private BlobDataHyperLapse HyperlapseSettings;

    public EntityOperationData() {
    }

    public OperationExportSettings getOperationExportSettings() {
        return ExportSettings;
    }

    public void setOperationExportSettings(OperationExportSettings settings) {
        ExportSettings = settings;
    }

    public BlobDataHyperLapse getHyperlapseSettings() {
        return HyperlapseSettings;
    }

    public void setHyperlapseSettings(BlobDataHyperLapse settings) {
        HyperlapseSettings = settings;
    }
}
