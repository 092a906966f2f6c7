package company.km.syncdji.android.dji_service;

/**
 * The connection state published by Sync4Dji.
 */
public interface IDjiConnectionState {
    boolean isDeviceConnected();

    String getDeviceId();

    String getDeviceModel();

    String getDeviceName();

    boolean isDrone();

    boolean isVideoPlaybackSupported();
}
