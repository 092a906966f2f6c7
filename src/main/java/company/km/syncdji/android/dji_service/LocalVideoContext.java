/*
 * Each prepare builds a fresh player for the blob's data file. resumeBlob, pauseBlob and stopBlob
 * act only while that player exists and the blob is the prepared one. Info is posted with
 * setValue, so calls must come from the main thread. It is posted only on prepare, pause and stop,
 * not during playback.
 */
package company.km.syncdji.android.dji_service;

import android.net.Uri;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.IVideoBlobContext;
import company.km.syncdji.android.dji_service.live_data_models.VideoStreamInfo;
import company.km.syncdji.android.dji_service.storage.StorageUtil;

/**
 * Plays a library video (its data file) with ExoPlayer in the PlayerView given to prepare. Used
 * on the main thread only.
 */
public class LocalVideoContext implements IVideoBlobContext {
    private final ISync4DjiContext _context;
    private final MutableLiveData<VideoStreamInfo> _liveStreamInfo = new MutableLiveData<>();
    private SimpleExoPlayer _player;
    private String _blobId;

    LocalVideoContext(ISync4DjiContext context) {
        _context = context;
    }

    @Override
    public LiveData<VideoStreamInfo> getVideoStreamInfo() {
        return _liveStreamInfo;
    }

    @Override
    public void prepare(IMediaBlob blob, View container, int startMs) {
        // Releasing first keeps at most one player alive.
        release();
        _blobId = blob.getId();
        _player = new SimpleExoPlayer.Builder(_context.getApplicationContext()).build();
        // Any other container still gets a prepared player, but no view is bound to it.
        if (container instanceof PlayerView)
            ((PlayerView) container).setPlayer(_player);
        _player.setMediaItem(MediaItem.fromUri(Uri.fromFile(StorageUtil.getDataFile(_context, blob.getFileIdentifier()))));
        // The player seeks but waits, paused, until resumeBlob.
        _player.setPlayWhenReady(false);
        _player.prepare();
        _player.seekTo(startMs);
        postInfo(false);
    }

    @Override
    public void resumeBlob(IMediaBlob blob) {
        // Resuming posts no info; observers get the position only at the next pause or stop.
        if (isCurrent(blob))
            _player.setPlayWhenReady(true);
    }

    @Override
    public void pauseBlob(IMediaBlob blob) {
        if (isCurrent(blob)) {
            _player.setPlayWhenReady(false);
            postInfo(false);
        }
    }

    @Override
    public void seekToMs(int ms) {
        if (_player != null)
            _player.seekTo(ms);
    }

    @Override
    public void stopBlob(IMediaBlob blob) {
        if (isCurrent(blob)) {
            // Info is posted before release, because getPosition reads the player and returns 0
            // once it is gone.
            postInfo(true);
            release();
        }
    }

    /** Duration of the prepared video in ms, 0 while unknown. */
    long getDuration() {
        long duration = _player != null ? _player.getDuration() : C.TIME_UNSET;
        // While the length is not yet known, the player reports C.TIME_UNSET, which is turned into
        // 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    /** Playback position in ms. */
    long getPosition() {
        return _player != null ? _player.getCurrentPosition() : 0;
    }

    private boolean isCurrent(IMediaBlob blob) {
        // After stopBlob, _blobId stays set but the player is null, so every call for that blob
        // does nothing until the next prepare.
        return _player != null && blob.getId().equals(_blobId);
    }

    private void postInfo(boolean stopped) {
        _liveStreamInfo.setValue(new VideoStreamInfo(_blobId, getPosition(), stopped));
    }

    private void release() {
        if (_player != null)
            _player.release();
        _player = null;
    }
}
