package company.km.syncdji.android.dji_service;

import dji.sdk.media.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The file lists of one device's storages, indexed by blob id.
 */
public class MediaFilesSnapshot {
    /** Storage bits: the SD card and the internal storage. */
    static final int STORAGE_SDCARD = 2;
    static final int STORAGE_INTERNAL = 4;

    /** One device listing as handed to the blob service. */
    public static class BlobsList {
        private final List<MediaFile> _entries;
        private final EStorageStatus _status;
        private final int _location;

        BlobsList(List<MediaFile> entries, EStorageStatus status, int location) {
            _entries = entries;
            _status = status;
            _location = location;
        }

        public boolean isEmpty() {
            return _entries.isEmpty();
        }

        public List<MediaFile> getEntries() {
            return _entries;
        }

        public EStorageStatus getStatus() {
            return _status;
        }

        public int getLocation() {
            return _location;
        }
    }

    private final String _deviceId;
    private final Map<String, MediaFile> _files = new HashMap<>();
    private final int _storageLocation;

    MediaFilesSnapshot(String deviceId, List<MediaFile> sdCard, List<MediaFile> internal) {
        _deviceId = deviceId;
        for (MediaFile file : sdCard)
            _files.put(identifier(deviceId, file), file);
        for (MediaFile file : internal)
            _files.put(identifier(deviceId, file), file);
        _storageLocation = (sdCard.isEmpty() ? 0 : STORAGE_SDCARD) | (internal.isEmpty() ? 0 : STORAGE_INTERNAL);
    }

    /**
     * The blob id of a device file: stable across connections and usable as a file name.
     */
    static String identifier(String deviceId, MediaFile file) {
        return (deviceId + "_" + file.getTimeCreated() + "_" + file.getFileName()).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public MediaFile get(String blobId) {
        return _files.get(blobId);
    }

    public int getStorageLocation() {
        return _storageLocation;
    }

    BlobsList toBlobsList() {
        return new BlobsList(new ArrayList<>(_files.values()), EStorageStatus.OK, _storageLocation);
    }

    String getDeviceId() {
        return _deviceId;
    }
}
