/*
 * Declares blob video playback: prepare with a container View and start offset, then resume, pause
 * and stop per blob. Seeking takes milliseconds but no blob, and stream details are published
 * through one shared LiveData.
 */
package company.km.syncdji.android.dji_service.blobs;

import android.view.View;

import androidx.lifecycle.LiveData;

import company.km.syncdji.android.dji_service.live_data_models.VideoStreamInfo;

/**
 * Video playback of blobs.
 */
public interface IVideoBlobContext {
    /**
     * The same instance on every call.
     */
    LiveData<VideoStreamInfo> getVideoStreamInfo();

    void prepare(IMediaBlob blob, View container, int startMs);

    void resumeBlob(IMediaBlob blob);

    void pauseBlob(IMediaBlob blob);

    void seekToMs(int ms);

    void stopBlob(IMediaBlob blob);
}
