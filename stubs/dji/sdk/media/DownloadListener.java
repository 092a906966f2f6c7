// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.media;

import dji.common.error.DJIError;

public interface DownloadListener<E> {
    void onStart();

    void onRateUpdate(long total, long current, long persize);

    void onRealtimeDataUpdate(byte[] data, long position, boolean isLastPack);

    void onProgress(long total, long current);

    void onSuccess(E result);

    void onFailure(DJIError error);
}
