package company.km.syncdji.android.dji_service;

/**
 * The device side of the blob service: device listings come in here.
 */
public interface IBlobService {
    void receiveRemoteBlobs(Sync4DjiDeviceConnection connection, MediaFilesSnapshot.BlobsList items);
}
