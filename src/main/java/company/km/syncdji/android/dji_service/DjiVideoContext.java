/*
 * Exposes one drone's media playback as a video context. attach registers for the SDK's playback
 * updates, and prepare looks the blob id up in the connection's file snapshot. Every play, pause,
 * seek and stop call goes through getManager, so it does nothing unless the prepared file was
 * found and the blob matches. _status is this class's own record of PLAYING, PAUSED or STOPPED,
 * and resumeBlob uses it to choose between resuming and starting from _startMs. onUpdate keeps
 * only the SDK updates for the prepared file and posts their position in ms.
 */
package company.km.syncdji.android.dji_service;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.IVideoBlobContext;
import company.km.syncdji.android.dji_service.live_data_models.VideoStreamInfo;
import company.km.syncdji.android.log.LogWriter;

import dji.common.error.DJIError;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

/**
 * Plays a drone video through the drone SDK's media playback, which shows the video itself, so
 * the container given to prepare is not used. The SDK's playback state of the prepared blob is
 * published as VideoStreamInfo. Sync4Dji attaches it to each connected drone that supports
 * playback.
 */
public class DjiVideoContext implements IVideoBlobContext, MediaManager.VideoPlaybackStateListener {
    private final MutableLiveData<VideoStreamInfo> _liveStreamInfo = new MutableLiveData<>();
    private volatile Sync4DjiDeviceConnection _connection;
    private volatile MediaManager _manager;
    private volatile MediaFile _mediaFile;
    private volatile String _blobId;
    /** Where the next play starts, in ms. */
    private int _startMs;
    /**
     * This is a local record, not the SDK's state. It is changed as soon as a call is made, before
     * the SDK confirms it.
     */
    private volatile MediaFile.VideoPlaybackStatus _status = MediaFile.VideoPlaybackStatus.STOPPED;

    void attach(Sync4DjiDeviceConnection connection) {
        _connection = connection;
        _manager = connection.getCamera().getMediaManager();
        _manager.addMediaUpdatedVideoPlaybackStateListener(this);
    }

    /** The drone is gone: its playback stops. */
    void detach() {
        // The manager is read once so that both fields can be cleared before the SDK calls. A
        // context that was never attached returns early.
        MediaManager manager = _manager;
        _connection = null;
        _manager = null;
        if (manager == null)
            return;
        manager.removeMediaUpdatedVideoPlaybackStateListener(this);
        manager.stop(null);
        _status = MediaFile.VideoPlaybackStatus.STOPPED;
        if (_blobId != null)
            _liveStreamInfo.postValue(new VideoStreamInfo(_blobId, 0, true));
    }

    boolean isAttached() {
        return _connection != null;
    }

    @Override
    public LiveData<VideoStreamInfo> getVideoStreamInfo() {
        return _liveStreamInfo;
    }

    @Override
    public void prepare(IMediaBlob blob, View container, int startMs) {
        Sync4DjiDeviceConnection connection = _connection;
        _blobId = blob.getId();
        // This is null when there is no connection or the id is missing from the snapshot. In that
        // case getManager returns null, and every playback call does nothing until the next
        // prepare.
        _mediaFile = connection != null ? connection.getHandler().getFilesSnapshot().get(_blobId) : null;
        _startMs = startMs;
        // The reset makes the next resume start the file from _startMs instead of resuming an
        // earlier pause.
        _status = MediaFile.VideoPlaybackStatus.STOPPED;
    }

    @Override
    public void resumeBlob(IMediaBlob blob) {
        MediaManager manager = getManager(blob);
        if (manager == null)
            return;
        // When PAUSED, playback continues where it stopped. Otherwise the file is started and then
        // moved to the start once the start succeeds.
        if (_status == MediaFile.VideoPlaybackStatus.PAUSED) {
            manager.resume(this::log);
        } else {
            // The SDK takes seconds, so a _startMs of 2500 becomes 2.5. The value is fixed at call
            // time.
            float start = _startMs / 1000f;
            manager.playVideoMediaFile(_mediaFile, error -> {
                if (error == null)
                    manager.moveToPosition(start, this::log);
                else
                    log(error);
            });
        }
        // PLAYING is set without waiting for the SDK; a failed start is only logged.
        _status = MediaFile.VideoPlaybackStatus.PLAYING;
    }

    @Override
    public void pauseBlob(IMediaBlob blob) {
        MediaManager manager = getManager(blob);
        if (manager != null && _status == MediaFile.VideoPlaybackStatus.PLAYING) {
            // Pausing is only done while PLAYING, so pausing a stopped or paused blob does
            // nothing.
            _status = MediaFile.VideoPlaybackStatus.PAUSED;
            manager.pause(this::log);
        }
    }

    @Override
    public void seekToMs(int ms) {
        // The value is always kept for the next start. The SDK position is only moved while
        // playing or paused.
        _startMs = ms;
        MediaManager manager = getManager(null);
        if (manager != null && _status != MediaFile.VideoPlaybackStatus.STOPPED)
            manager.moveToPosition(ms / 1000f, this::log);
    }

    @Override
    public void stopBlob(IMediaBlob blob) {
        MediaManager manager = getManager(blob);
        if (manager != null) {
            _status = MediaFile.VideoPlaybackStatus.STOPPED;
            manager.stop(this::log);
            // Position 0 with stopped set tells observers that playback of this blob has ended.
            _liveStreamInfo.postValue(new VideoStreamInfo(_blobId, 0, true));
        }
    }

    @Override
    public void onUpdate(MediaManager.VideoPlaybackState state) {
        MediaFile file = _mediaFile;
        MediaFile playing = state.getPlayingMediaFile();
        // Updates for any other file, compared by index, are ignored, as are all updates before a
        // file is prepared.
        if (file == null || playing == null || playing.getIndex() != file.getIndex())
            return;
        // Only STOPPED is copied into _status; SDK playing or paused states leave it unchanged.
        boolean stopped = state.getPlaybackStatus() == MediaFile.VideoPlaybackStatus.STOPPED;
        if (stopped)
            _status = MediaFile.VideoPlaybackStatus.STOPPED;
        // The SDK position is in seconds, so 3.5 becomes 3500 ms.
        _liveStreamInfo.postValue(new VideoStreamInfo(_blobId, Math.round(state.getPlayingPosition() * 1000), stopped));
    }

    /** The connected drone's media manager when the blob (null: any) is the prepared one, else null. */
    private MediaManager getManager(IMediaBlob blob) {
        if (_mediaFile == null || (blob != null && !blob.getId().equals(_blobId)))
            return null;
        return _manager;
    }

    private void log(DJIError error) {
        // Success callbacks pass null, so only failures are logged.
        if (error != null)
            LogWriter.d("Video playback: " + error.getDescription());
    }
}
