// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.media;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJICameraError;
import dji.common.util.CommonCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The card is the folder: every regular, non-hidden file in it is one media file, and the pictures
 * of each subfolder are the frames of one hyperlapse, numbered in a row with one number left out
 * after them, so that two hyperlapses are told apart. The listing is
 * read on refresh; the internal storage is always empty. Video playback moves the position with
 * the clock over the file's duration and reports it to the playback listeners every 100 ms while
 * playing and on each change, on one thread; no frames are drawn.
 */
public class MediaManager {
    public enum FileListState {
        UP_TO_DATE
    }

    public interface FileListStateListener {
        void onFileListStateChange(FileListState state);
    }

    public interface VideoPlaybackStateListener {
        void onUpdate(VideoPlaybackState state);
    }

    public static class VideoPlaybackState {
        private final MediaFile _file;
        private final MediaFile.VideoPlaybackStatus _status;
        private final float _position;

        VideoPlaybackState(MediaFile file, MediaFile.VideoPlaybackStatus status, float position) {
            _file = file;
            _status = status;
            _position = position;
        }

        public MediaFile getPlayingMediaFile() {
            return _file;
        }

        public MediaFile.VideoPlaybackStatus getPlaybackStatus() {
            return _status;
        }

        /** In seconds. */
        public float getPlayingPosition() {
            return _position;
        }
    }

    private final File _folder;
    private final List<FileListStateListener> _listeners = new CopyOnWriteArrayList<>();
    private volatile List<MediaFile> _sdCardFiles = new ArrayList<>();
    private final List<VideoPlaybackStateListener> _playbackListeners = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService _playbackClock;
    private MediaFile _playing;
    private float _duration;
    private volatile MediaFile.VideoPlaybackStatus _status = MediaFile.VideoPlaybackStatus.STOPPED;
    /** The position in seconds at _since (System.nanoTime). */
    private float _position;
    private long _since;

    public MediaManager(File folder) {
        _folder = folder;
    }

    public void refreshFileListOfStorageLocation(SettingsDefinitions.StorageLocation location,
                                                 CommonCallbacks.CompletionCallback callback) {
        File[] files = _folder.listFiles();
        if (files == null) {
            if (callback != null)
                callback.onResult(DJICameraError.COMMON_EXECUTION_FAILED);
            return;
        }
        Arrays.sort(files);
        List<MediaFile> result = new ArrayList<>();
        int index = 1;
        for (File file : files) {
            File[] frames = file.listFiles();
            if (file.getName().startsWith("."))
                continue;
            if (file.isFile())
                result.add(new MediaFile(file, index++, false));
            else if (frames != null) {
                Arrays.sort(frames);
                for (File frame : frames)
                    if (frame.isFile() && !frame.getName().startsWith("."))
                        result.add(new MediaFile(frame, index++, true));
                index++;
            }
        }
        if (location == SettingsDefinitions.StorageLocation.SDCARD)
            _sdCardFiles = result;
        if (callback != null)
            callback.onResult(null);
    }

    public List<MediaFile> getSDCardFileListSnapshot() {
        return new ArrayList<>(_sdCardFiles);
    }

    public List<MediaFile> getInternalStorageFileListSnapshot() {
        return new ArrayList<>();
    }

    /** Told when files were deleted from the card's listing. */
    public void addUpdateFileListStateListener(FileListStateListener listener) {
        _listeners.add(listener);
    }

    public boolean isVideoPlaybackSupported() {
        return true;
    }

    public void addMediaUpdatedVideoPlaybackStateListener(VideoPlaybackStateListener listener) {
        _playbackListeners.add(listener);
    }

    public void removeMediaUpdatedVideoPlaybackStateListener(VideoPlaybackStateListener listener) {
        _playbackListeners.remove(listener);
    }

    /** Plays the video from its start. */
    public void playVideoMediaFile(MediaFile file, CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (_playbackClock == null) {
                _playbackClock = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread thread = new Thread(r, "MediaManager.playback");
                    thread.setDaemon(true);
                    return thread;
                });
                _playbackClock.scheduleAtFixedRate(() -> {
                    if (_status == MediaFile.VideoPlaybackStatus.PLAYING)
                        report();
                }, 100, 100, TimeUnit.MILLISECONDS);
            }
            _playing = file;
            _duration = file.getDurationInSeconds();
            setState(MediaFile.VideoPlaybackStatus.PLAYING, 0f);
        }
        done(callback, true);
    }

    public void resume(CommonCallbacks.CompletionCallback callback) {
        change(MediaFile.VideoPlaybackStatus.PAUSED, MediaFile.VideoPlaybackStatus.PLAYING, callback);
    }

    public void pause(CommonCallbacks.CompletionCallback callback) {
        change(MediaFile.VideoPlaybackStatus.PLAYING, MediaFile.VideoPlaybackStatus.PAUSED, callback);
    }

    /** Moves the playback from one status to another at the position now; fails in any other status. */
    private void change(MediaFile.VideoPlaybackStatus from, MediaFile.VideoPlaybackStatus to, CommonCallbacks.CompletionCallback callback) {
        boolean changed;
        synchronized (this) {
            changed = _status == from;
            if (changed)
                setState(to, position());
        }
        done(callback, changed);
    }

    public void stop(CommonCallbacks.CompletionCallback callback) {
        boolean started;
        synchronized (this) {
            started = _status != MediaFile.VideoPlaybackStatus.STOPPED;
            if (started)
                setState(MediaFile.VideoPlaybackStatus.STOPPED, 0f);
        }
        done(callback, started);
    }

    /** Moves the playing or paused video to the position in seconds. */
    public void moveToPosition(float position, CommonCallbacks.CompletionCallback callback) {
        boolean started;
        synchronized (this) {
            started = _status != MediaFile.VideoPlaybackStatus.STOPPED;
            if (started)
                setState(_status, Math.max(0f, Math.min(_duration, position)));
        }
        done(callback, started);
    }

    private void setState(MediaFile.VideoPlaybackStatus status, float position) {
        _status = status;
        _position = position;
        _since = System.nanoTime();
        _playbackClock.execute(this::report);
    }

    private synchronized float position() {
        if (_status != MediaFile.VideoPlaybackStatus.PLAYING)
            return _position;
        return Math.min(_duration, _position + (System.nanoTime() - _since) / 1e9f);
    }

    /** Tells the listeners the state now; a video that reached its end stops. */
    private void report() {
        VideoPlaybackState state;
        synchronized (this) {
            float position = position();
            if (_status == MediaFile.VideoPlaybackStatus.PLAYING && position >= _duration) {
                _status = MediaFile.VideoPlaybackStatus.STOPPED;
                _position = 0f;
            }
            state = new VideoPlaybackState(_playing, _status, position);
        }
        for (VideoPlaybackStateListener listener : _playbackListeners)
            listener.onUpdate(state);
    }

    private static void done(CommonCallbacks.CompletionCallback callback, boolean ok) {
        if (callback != null)
            callback.onResult(ok ? null : DJICameraError.COMMON_EXECUTION_FAILED);
    }

    /** Removes the files from the folder; the ones that could not be removed are reported. */
    public void deleteFiles(List<MediaFile> files,
                            CommonCallbacks.CompletionCallbackWithTwoParam<List<MediaFile>, DJICameraError> callback) {
        List<MediaFile> failed = new ArrayList<>();
        List<MediaFile> remaining = new ArrayList<>(_sdCardFiles);
        for (MediaFile file : files) {
            if (file.getFile().delete() || !file.getFile().exists())
                remaining.remove(file);
            else
                failed.add(file);
        }
        _sdCardFiles = remaining;
        if (callback != null)
            callback.onSuccess(failed, failed.isEmpty() ? null : DJICameraError.COMMON_EXECUTION_FAILED);
        for (FileListStateListener listener : _listeners)
            listener.onFileListStateChange(FileListState.UP_TO_DATE);
    }
}
