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

/**
 * The card is the folder: every regular, non-hidden file in it is one media file. The listing is
 * read on refresh; the internal storage is always empty.
 */
public class MediaManager {
    public enum FileListState {
        UP_TO_DATE
    }

    public interface FileListStateListener {
        void onFileListStateChange(FileListState state);
    }

    private final File _folder;
    private final List<FileListStateListener> _listeners = new CopyOnWriteArrayList<>();
    private volatile List<MediaFile> _sdCardFiles = new ArrayList<>();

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
            if (file.isFile() && !file.getName().startsWith("."))
                result.add(new MediaFile(file, index++));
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
        return false;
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
