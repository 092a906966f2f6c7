package company.km.syncdji.android.dji_service.blobs;

import androidx.lifecycle.LiveData;

import company.km.syncdji.android.dji_service.extensions.OperationStatus;

/**
 * An operation on one blob.
 */
public interface IBlobOperation extends IOperation {
    /**
     * 100 or less while pending or running, 200 success, above 200 failed.
     */
    int getStatus();

    IMediaBlob getBlob();

    /**
     * Name of the export result inside Export/&lt;blob base name&gt;/.
     */
    String getExportName();

    LiveData<OperationStatus> getOperationStatus();

    /**
     * Percent done of the running action.
     */
    LiveData<Integer> getLiveProgress();
}
