package company.km.syncdji.android.dji_service.blobs.timelapse;

/**
 * Edited hyperlapse parameters. toString() must give the serialized parameters.
 */
public interface IHyperlapseParamsEditor {
    BlobDataHyperLapse getData();

    /**
     * Id of the start-frame blob.
     */
    String getStartFrame();

    int getFramesCount();

    void setFramesCount(int count);
}
