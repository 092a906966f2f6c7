/*
 * Declares what a video trim screen observes and calls. It exposes LiveData for the info text, the
 * current frame, the frame list, playback support and playback state. It also covers setting the
 * range, preparing and playing against a frames container view, saving with or without starting a
 * task, and canceling.
 */
package company.km.syncdji.android.dji_service.view_models;

import android.view.View;

import androidx.lifecycle.LiveData;

import company.km.syncdji.android.dji_service.live_data_models.VideoStreamInfo;
import company.km.syncdji.android.ui.fragment.trim.IModelVideoFrame;

/**
 * The video trim editor's model.
 */
public interface IViewModelVideoTrim {
    LiveData<String> getLiveInfo();

    LiveData<Float> getLiveVideoFrame();

    LiveData<VideoFramesContent<IModelVideoFrame>> getLiveContent();

    LiveData<VideoErrorMessage> getLiveVideoPlaybackSupported();

    void save();

    void saveAndStartTask();

    boolean isLocalVideo();

    void updateRange(int startSeconds, int endSeconds, boolean keepPlaybackPosition);

    void prepare(View videoFramesContainer);

    void playVideo(View videoFramesContainer);

    LiveData<VideoStreamInfo> getLiveVideoInfo();

    boolean isFullRange();

    void cancel();
}
