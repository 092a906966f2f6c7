// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions;
import dji.common.util.CommonCallbacks;
import dji.sdk.media.MediaManager;

import java.io.File;

public class Camera {
    private final MediaManager _mediaManager;

    public Camera(File folder) {
        _mediaManager = new MediaManager(folder);
    }

    public MediaManager getMediaManager() {
        return _mediaManager;
    }

    public void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback callback) {
        if (callback != null)
            callback.onResult(null);
    }
}
