// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.common.camera;

public class SettingsDefinitions {
    public enum CameraMode {
        SHOOT_PHOTO,
        RECORD_VIDEO,
        PLAYBACK,
        MEDIA_DOWNLOAD,
        UNKNOWN
    }

    public enum ShootPhotoMode {
        SINGLE,
        PANORAMA,
        HYPER_LAPSE
    }

    public enum PhotoPanoramaMode {
        PANORAMA_MODE_3X1,
        PANORAMA_MODE_1X3,
        PANORAMA_MODE_SPHERE,
        PANORAMA_MODE_180,
        UNKNOWN
    }

    public enum StorageLocation {
        SDCARD,
        INTERNAL_STORAGE,
        UNKNOWN
    }
}
