/*
 * Backs a video-trim screen for one media blob. It builds one frame model per whole second of the
 * video and keeps the selected range in a VideoFramesContent. Preview playback runs through a
 * video context: the local one for local blobs, the drone one otherwise. The screen observes
 * LiveData for the duration text, the frames content, the playback position and an
 * unsupported-playback message. Playback state is a three-value enum. Switching it starts or stops
 * a local progress observer, and progress or stream reports past the range end pause or stop
 * playback. save and saveAndStartTask hand the range to the main model and then stop playback;
 * instances come from the nested Factory.
 */
package company.km.syncdji.android.dji_service.view_models;

import android.os.Handler;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.LocalVideoContext;
import company.km.syncdji.android.dji_service.Sync4Dji;
import company.km.syncdji.android.dji_service.VideoContextObserver;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.IVideoBlobContext;
import company.km.syncdji.android.dji_service.blobs.VideoInfo;
import company.km.syncdji.android.dji_service.blobs.trim_video.IVideoTrimParams;
import company.km.syncdji.android.dji_service.live_data_models.VideoStreamInfo;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.ui.fragment.trim.IModelVideoFrame;
import company.km.syncdji.android.ui.fragment.trim.ModelVideoFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ViewModelVideoTrim extends ViewModel implements IViewModelVideoTrim {
    private final ViewModelSync4Dji _mainModel;
    private final IMediaBlob _blob;

    private final MutableLiveData<String> _liveInfo;
    private final MutableLiveData<VideoFramesContent<IModelVideoFrame>> _liveContent;
    /**
     * setPlaybackState posts -1f on every switch to STOPPED. postVideoProgress posts milliseconds
     * divided by 1000, so 12500 ms becomes 12.5.
     */
    private final MutableLiveData<Float> _liveVideoFrame; //from 1 to seconds, -1 uninitialized position

    /**
     * Given a value only in the constructor, and only for remote blobs when the main model reports
     * that remote playback is unsupported. The message carries the preview file to show instead of
     * the video.
     */
    private final MutableLiveData<VideoErrorMessage> _liveVideoPlaybackSupported;

    /**
     * Must be injected before the constructor reads the local or drone video context from it.
     */
    @Inject Sync4Dji SyncDji;
    private final IVideoBlobContext _videoBlobContext;

    private final File _previewFile;
    /**
     * Assigned by load before the constructor returns. updateRange changes its range in place
     * rather than replacing it.
     */
    private VideoFramesContent<IModelVideoFrame> _framesContent;
    /**
     * Re-posts stream info from the video context only after updateVideoInfo filters it by blob id
     * and range end. On a stop it is set to null.
     */
    private final MediatorLiveData<VideoStreamInfo> _liveVideoStreamInfo;
    private EPlaybackState _videoPlaybackState = EPlaybackState.STOPPED;

    /**
     * Exists only for local blobs and is null for remote ones, which is why setPlaybackState
     * checks it before calling start or stop.
     */
    private VideoContextObserver _videoContextObserver;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the constructor has to run
     * on a looper thread such as the main thread.
     */
    private Handler _handler;
    private boolean _saved;
    /**
     * Set to false only for remote blobs whose playback the main model rejects. While false,
     * prepare, playVideo and pauseVideo return early, and dispose skips stopping the blob.
     */
    private boolean _isVideoPlaybackSupported = true;

    private ViewModelVideoTrim(ViewModelSync4Dji mainModel, IMediaBlob blob) {
        // Injection comes first because SyncDji is read further down to choose the video context.
        ProgramController.getFullInitComponent().inject(this);

        _mainModel = mainModel;
        _blob = blob;

        _liveInfo = new MutableLiveData<>();
        _liveContent = new MutableLiveData<>();
        _liveVideoFrame = new MutableLiveData<>();
        _liveVideoPlaybackSupported = new MutableLiveData<>();

        if (_blob.isLocal()) {
            _previewFile = StorageUtil.getDataFile(mainModel.getContext(), blob.getFileIdentifier());
            _videoBlobContext = SyncDji.getLocalVideoContext();

            _handler = new Handler();
            // Receives local player progress while the observer runs, which is only in the PLAYING
            // state. Reaching the range end switches to STOPPED, which also resets the frame to
            // -1; any other position is posted.
            _videoContextObserver = new VideoContextObserver(_handler, (LocalVideoContext)_videoBlobContext) {
                @Override
                public void onProgressChanged(long duration, long position) {
                    if (position >= _framesContent.getEndInMillis()) {
                        pauseVideo(EPlaybackState.STOPPED);
                    }
                    else {
                        postVideoProgress(position);
                    }
                }
            };
        }
        else {
            // Remote blobs fall back to the thumbnail name when no preview name exists.
            String previewName = blob.getPreviewName();
            if (previewName == null)
                previewName = blob.getThumbName();
            _previewFile = StorageUtil.getThumbFile(mainModel.getContext(), previewName);

            if (!mainModel.isRemoteVideoPlaybackSupported()) {
                _isVideoPlaybackSupported = false;

                String title = ContextHelper.getString(R.string.video_error_playback_not_support_title);
                // The message template is filled with the connected device's model name, formatted
                // with Locale.US.
                String message = String.format(Locale.US,
                        ContextHelper.getString(R.string.video_error_playback_not_support_message),
                        mainModel.getDeviceInfo().Model);

                _liveVideoPlaybackSupported.setValue(new VideoErrorMessage(title, message, _previewFile));
            }

            _videoBlobContext = SyncDji.getDjiVideoContext();
        }

        _liveVideoStreamInfo = new MediatorLiveData<>();
        // With no video context the mediator has no source, and getLiveVideoInfo never emits.
        if (_videoBlobContext != null)
            _liveVideoStreamInfo.addSource(_videoBlobContext.getVideoStreamInfo(), this::updateVideoInfo);

        // Runs last, because the frame models built in load need _previewFile to be set.
        load(blob);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        try {
            if (_handler != null)
                _handler.removeCallbacksAndMessages(null);
            _liveVideoStreamInfo.removeSource(_videoBlobContext.getVideoStreamInfo());
        } catch (Exception e) {
            LogWriter.e(e);
        }
    }

    private IMediaBlob getBlob() {
        return _blob;
    }

    private ViewModelSync4Dji getMainModel() {
        return _mainModel;
    }

    @Override
    public LiveData<String> getLiveInfo() {
        return _liveInfo;
    }

    @Override
    public LiveData<Float> getLiveVideoFrame() {
        return _liveVideoFrame;
    }

    @Override
    public LiveData<VideoFramesContent<IModelVideoFrame>> getLiveContent() {
        return _liveContent;
    }

    @Override
    public LiveData<VideoErrorMessage> getLiveVideoPlaybackSupported() {
        return _liveVideoPlaybackSupported;
    }

    private void load(IMediaBlob blob) {
        postInfo(blob);

        VideoInfo videoInfo = blob.getVideoInfo();

        IVideoTrimParams videoTrimParams = videoInfo.getTrimParams();
        // The duration is truncated to whole seconds, and one frame model is created per second,
        // numbered from 1. For example, a 12.9 s video yields 12 frames.
        final int duration = toSeconds(videoInfo.getDuration());

        final List<IModelVideoFrame> content = new ArrayList<>(duration);
        for(int i = 1; i <= duration; ++i)
            content.add(new ModelVideoFrame(blob, _previewFile, i));

        // Without stored trim params the whole video is selected, from 0 for the full duration.
        // Otherwise the saved start and length are converted to whole seconds.
        if (videoTrimParams == null)
            _framesContent = new VideoFramesContent<>(0, duration, duration, content);
        else {
            final int currentDuration = toSeconds(videoTrimParams.getEndTime() - videoTrimParams.getStartTime() + 1);
            final int start = toSeconds(videoTrimParams.getStartTime());
            _framesContent = new VideoFramesContent<>(start, currentDuration, duration, content);
        }

        // postValue delivers the content to observers on the main thread after the constructor
        // returns.
        _liveContent.postValue(_framesContent);
    }

    /**
     * The long overload treats its argument as milliseconds and the double overload as seconds.
     * Both truncate toward zero, so 1999 ms gives 1.
     */
    private int toSeconds(long millis) {
        return (int)(millis / 1000);
    }

    private int toSeconds(double seconds) {
        return (int)seconds;
    }

    @Override
    public void save() {
        VideoFramesContent<IModelVideoFrame> framesContent = _framesContent;
        // Without loaded frames there is nothing to save, so neither the main model nor playback
        // is touched.
        if (framesContent == null)
            return;

        _saved = true;

        IMediaBlob blob = getBlob();

        // The null callback means the trim is only stored. Playback of this blob is then stopped
        // by dispose.
        getMainModel().editVideoTrim(blob, framesContent.toParams(), null);

        dispose();
    }

    @Override
    public void saveAndStartTask() {
        VideoFramesContent<IModelVideoFrame> framesContent = _framesContent;
        if (framesContent == null)
            return;

        _saved = true;

        IMediaBlob blob = getBlob();
        // Once the trim edit completes, the callback passes a one-element list containing this
        // blob to processAction.
        getMainModel().editVideoTrim(blob, framesContent.toParams(),
                () -> getMainModel().processAction(Functions.toArrayList(blob), 64, null));

        dispose();
    }

    private void postInfo(IMediaBlob blob) {
        String info = blob.getVideoInfo().formatDuration();
        _liveInfo.postValue(info);
    }

    @Override
    public boolean isLocalVideo() {
        return getBlob().isLocal();
    }

    @MainThread
    @Override
    public void updateRange(int startSeconds, int endSeconds, boolean keepPlaybackPosition) {
        // Every range change first stops playback, which resets the frame to -1, so the new range
        // is never played from a stale position.
        pauseVideo(EPlaybackState.STOPPED);

        VideoFramesContent<IModelVideoFrame> framesContent = _framesContent;
        if (framesContent ==  null)
            return;

        framesContent.setRange(startSeconds, endSeconds);

        // The seek to the new start is skipped when the caller keeps the position or playback is
        // unsupported.
        if (!keepPlaybackPosition && _isVideoPlaybackSupported)
            toStartPosition();
    }

    @Override
    public void prepare(View videoFramesContainer) {
        if (!_isVideoPlaybackSupported)
            return;

        final IVideoBlobContext videoBlobContext = getVideoContext();
        if (videoBlobContext != null) {
            final IMediaBlob blob = getBlob();

            // Setting PAUSE here means the next playVideo resumes instead of taking the stopped
            // path.
            setPlaybackState(EPlaybackState.PAUSE);
            final int startInMillis = _framesContent.getStartInMillis();
            // Remote videos are prepared no earlier than 400 ms. A range starting at 0 prepares
            // remote playback at 400, while a local video starts at 0.
            videoBlobContext.prepare(blob, videoFramesContainer, isLocalVideo() || startInMillis >= 400 ? startInMillis : 400);
        }
    }

    @MainThread
    @Override
    public void playVideo(View videoFramesContainer) {
        if (!_isVideoPlaybackSupported)
            return;

        final IVideoBlobContext videoBlobContext = getVideoContext();

        if (videoBlobContext != null) {
            final IMediaBlob blob = getBlob();
            final EPlaybackState playbackState = getPlaybackState();

            // Acts as a toggle: a call while playing pauses the video.
            if (playbackState == EPlaybackState.PLAYING)
                pauseVideo(EPlaybackState.PAUSE);
            else {
                setPlaybackState(EPlaybackState.PLAYING);

                // From PAUSE the video resumes where it stopped. From STOPPED a local video first
                // seeks to the range start, while a remote one resumes directly.
                if (playbackState == EPlaybackState.PAUSE)
                    videoBlobContext.resumeBlob(blob);
                else {
                    if (blob.isLocal())
                        toStartPosition();

                    videoBlobContext.resumeBlob(blob);
                }
            }
        }
    }

    @MainThread
    private void pauseVideo(EPlaybackState playbackState) {
        if (!_isVideoPlaybackSupported)
            return;

        // Nothing is sent when the state already matches. This keeps repeated end-of-range
        // callbacks from pausing the blob again and again.
        if (getPlaybackState() != playbackState) {
            final IVideoBlobContext videoBlobContext = getVideoContext();
            if (videoBlobContext != null) {
                setPlaybackState(playbackState);
                videoBlobContext.pauseBlob(getBlob());
            }
        }
    }

    @MainThread
    private void toStartPosition(){
        final IVideoBlobContext videoBlobContext = getVideoContext();
        if (videoBlobContext != null) {
            // Seeks to the range start in milliseconds, which is the same value prepare uses for
            // local videos.
            final int start = _framesContent.getStartInMillis();
            videoBlobContext.seekToMs(start);
        }
    }

    private IVideoBlobContext getVideoContext() {
        return _videoBlobContext;
    }

    @Override
    public LiveData<VideoStreamInfo> getLiveVideoInfo() {
        return _liveVideoStreamInfo;
    }

    private void updateVideoInfo(VideoStreamInfo videoInfo) {
        // Ignores reports for other blobs and reports that arrive while STOPPED.
        if (videoInfo != null && videoInfo.getBlobId().equals(getBlob().getId())) {
            final EPlaybackState playbackState = getPlaybackState();
            if (playbackState == EPlaybackState.STOPPED)
                return;

            final long current = videoInfo.getCurrent();
            // A report past the range end rewinds and pauses. For example, with a range end of
            // 8000 ms a report at 8200 seeks back to the start. A current value of 0 never
            // triggers this.
            if (current > 0 && current > _framesContent.getEndInMillis()) {
                toStartPosition();
                pauseVideo(EPlaybackState.PAUSE);
            }
            else {
                // A stopped stream only changes the state, which posts null stream info and a -1
                // frame instead of forwarding the report.
                if (videoInfo.isStopped())
                    setPlaybackState(EPlaybackState.STOPPED);
                else
                    _liveVideoStreamInfo.postValue(videoInfo);
            }
        }
    }

    private void setPlaybackState(EPlaybackState playbackState) {
        // PLAYING starts the local progress observer, and PAUSE and STOPPED stop it. STOPPED also
        // clears the position and the stream info.
        if (playbackState == EPlaybackState.PLAYING) {
            if (_videoContextObserver != null)
                _videoContextObserver.start();
        }
        else {
            if (playbackState == EPlaybackState.STOPPED) {
                _liveVideoFrame.postValue(-1f);

                _liveVideoStreamInfo.postValue(null);
            }

            if (_videoContextObserver != null)
                _videoContextObserver.stop();
        }

        _videoPlaybackState = playbackState;
    }

    private EPlaybackState getPlaybackState() {
        return _videoPlaybackState;
    }

    private void postVideoProgress(long currentPosition){
        // Positions before the range start are not posted, for example a player still at 1500 ms
        // before it reaches a 3000 ms start.
        if (_framesContent.getStartInMillis() <= currentPosition) {
            float position = (float)currentPosition / 1000;
            _liveVideoFrame.postValue(position);
        }
    }

    @Override
    public boolean isFullRange() {
        final VideoFramesContent<IModelVideoFrame> framesContent = _framesContent;
        // Reports false when no frames content is loaded.
        return framesContent != null && framesContent.isFull();
    }

    private void dispose() {
        final IVideoBlobContext videoBlobContext = getVideoContext();
        if (videoBlobContext != null) {
            // The state is switched to STOPPED before stopBlob, so the observer halts and the
            // position clears before the player is stopped.
            if (_isVideoPlaybackSupported) {
                setPlaybackState(EPlaybackState.STOPPED);
                videoBlobContext.stopBlob(getBlob());
            }

        }
    }

    @Override
    public void cancel() {
        // Stops playback without calling editVideoTrim, so range changes made on this screen are
        // not stored.
        dispose();
    }

    private enum EPlaybackState {
        STOPPED,
        PLAYING,
        PAUSE
    }

    /**
     * ViewModelProvider calls create with the requested class. The class is ignored and a
     * ViewModelVideoTrim is always returned, so this factory must only be used to request that
     * type.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private final ViewModelSync4Dji _mainModel;
        private final IMediaBlob _blob;

        public Factory(ViewModelSync4Dji mainModel, IMediaBlob blob) {
            _mainModel = mainModel;
            _blob = blob;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ViewModelVideoTrim(_mainModel, _blob);
        }
    }
}
