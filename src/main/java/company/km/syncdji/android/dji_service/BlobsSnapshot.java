/*
 * Keeps three in-memory sets keyed by blob id: stored blobs mirrored from the database, virtual
 * blobs that have no row, and the ids currently marked new, the last two held in memory only. A
 * device listing goes through syncRemote, which stores unseen files, folds each run of hyperlapse
 * frames into one hyperlapse blob and deletes the rows of files no longer listed. syncLocal
 * imports picked media into the library. Operations look blobs up by id, store their results with
 * addBlob, which retires the matching virtual blob, and update or delete through the remaining
 * methods, each writing to the database and the maps under one lock.
 */
package company.km.syncdji.android.dji_service;

import company.km.syncdji.android.data_access_layer.DaoBlobs;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.EntityBlobEntry;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.BlobData;
import company.km.syncdji.android.dji_service.blobs.BlobPanoramaModes;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.model.UpdateBlobStatesModel;

import dji.common.camera.SettingsDefinitions;
import dji.sdk.media.MediaFile;

import org.apache.commons.io.FileUtils;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The in-memory catalogue of all blobs, loaded from the database on first use and written through
 * to it. Every method is synchronized: the blob service's dispatcher, the operations manager's
 * executor and operation threads all call in.
 */
public class BlobsSnapshot {
    /** Result of merging a device listing. */
    public static class SyncResult {
        /**
         * The device's blobs in listing order; grouped hyperlapses replace their frames and come
         * at the end.
         */
        private final List<IMediaBlob> _items;
        /**
         * True when a record removed in this sync had a parent id.
         */
        private final boolean _reloadLocal;

        SyncResult(List<IMediaBlob> items, boolean reloadLocal) {
            _items = items;
            _reloadLocal = reloadLocal;
        }

        public List<IMediaBlob> getItems() {
            return _items;
        }

        public boolean isReloadLocal() {
            return _reloadLocal;
        }
    }

    private final Sync4DjiBlobService _owner;
    /**
     * Stored blobs by Identifier; filled once by ensureLoaded and then kept in step with each
     * insert and delete made here.
     */
    private final Map<String, DjiBlob> _blobs = new HashMap<>();
    /**
     * Blobs with no database row, built on demand by getVirtualById and dropped once addBlob
     * stores a blob with the same id.
     */
    private final Map<String, DjiBlob> _virtualBlobs = new HashMap<>();
    /**
     * Ids to show as new; held only in memory, so a restart empties it.
     */
    private final Set<String> _newIds = new HashSet<>();
    /**
     * Never cleared, so the table is read in full only once; after that, rows enter the cache only
     * through this class.
     */
    private boolean _loaded;

    public BlobsSnapshot(Sync4DjiBlobService owner) {
        _owner = owner;
    }

    private DaoBlobs dao() {
        return _owner.getRepository().getBlobs();
    }

    /**
     * Called first by the sync and lookup methods, so the first such caller pays for the full
     * table load.
     */
    private void ensureLoaded() {
        if (_loaded)
            return;
        for (EntityBlob entity : dao().getAll())
            _blobs.put(entity.Identifier, new DjiBlob(_owner, entity));
        _loaded = true;
    }

    /**
     * Adds the device's new files, drops the records of files gone from the device (unless they
     * are in the library) and returns the device's blobs. The library is reloaded when a removed
     * record was a hyperlapse frame or parent of a library item.
     */
    public synchronized SyncResult syncRemote(Sync4DjiDeviceConnection connection, List<MediaFile> entries) {
        ensureLoaded();
        String deviceId = connection.getDeviceId();
        String deviceName = modelName(connection);
        List<IMediaBlob> items = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        List<EntityBlob> inserted = new ArrayList<>();
        // First pass: every listed file becomes a blob, and a row is made only for an id not yet
        // cached. Collecting the ids in listed keeps those rows out of the removal pass below.
        for (MediaFile file : entries) {
            String id = MediaFilesSnapshot.identifier(deviceId, file);
            listed.add(id);
            DjiBlob blob = _blobs.get(id);
            if (blob == null) {
                EntityBlob entity = fromMediaFile(id, deviceId, deviceName, file);
                inserted.add(entity);
                blob = new DjiBlob(_owner, entity);
                _blobs.put(id, blob);
                _newIds.add(id);
            }
            items.add(blob);
        }
        // All new files go in one batch insert, which is skipped when nothing is new.
        if (!inserted.isEmpty())
            dao().insert(inserted);
        // Must follow the insert pass, because it looks the frames up in _blobs; it also adds each
        // hyperlapse id to listed so the hyperlapse survives removal.
        groupHyperlapses(deviceId, deviceName, entries, items, listed);

        boolean reloadLocal = false;
        // Iterates over a copy because entries are removed from _blobs inside the loop. Only blobs
        // of this device that are not local and were not listed are dropped, so other devices'
        // blobs and library imports are kept.
        for (DjiBlob blob : new ArrayList<>(_blobs.values())) {
            if (deviceId.equals(blob.getDeviceId()) && !blob.isLocal() && !listed.contains(blob.getId())) {
                dao().delete(blob.getEntity());
                _blobs.remove(blob.getId());
                reloadLocal |= blob.getParentId() != null;
            }
        }
        return new SyncResult(items, reloadLocal);
    }

    /**
     * Each run of hyperlapse frames with consecutive file indexes is one hyperlapse, listed instead
     * of its frames. It is made on the first listing, its id the first frame's plus "_hyperlapse",
     * with the frames as its active entries.
     */
    private void groupHyperlapses(String deviceId, String deviceName, List<MediaFile> entries, List<IMediaBlob> items, Set<String> listed) {
        // Sorting by index puts consecutive frames next to each other; the trailing null acts as a
        // sentinel that ends and flushes the last run.
        List<MediaFile> files = new ArrayList<>(entries);
        files.sort(Comparator.comparingInt(MediaFile::getIndex));
        files.add(null);
        List<DjiBlob> run = new ArrayList<>();
        // Starts at 0 but is only compared while run is non-empty, which means a frame has already
        // set it.
        int last = 0;
        for (MediaFile file : files) {
            boolean frame = file != null && file.getShootPhotoMode() == SettingsDefinitions.ShootPhotoMode.HYPER_LAPSE;
            // A run ends at a non-frame, at the sentinel, or at a gap in the indexes. For example,
            // frames 3, 4 and 5, a normal file 6 and a frame 8 give run 3 to 5, flushed at 6, and
            // run 8, flushed at the sentinel, so a lone frame still becomes a hyperlapse.
            if (!run.isEmpty() && (!frame || file.getIndex() != last + 1)) {
                // The frames leave the listing but stay in listed, so their rows are kept.
                items.removeAll(run);
                items.add(hyperlapse(deviceId, deviceName, run, listed));
                run = new ArrayList<>();
            }
            if (frame) {
                run.add(_blobs.get(MediaFilesSnapshot.identifier(deviceId, file)));
                last = file.getIndex();
            }
        }
    }

    private DjiBlob hyperlapse(String deviceId, String deviceName, List<DjiBlob> frames, Set<String> listed) {
        // The id depends only on the first frame, so later listings find the existing hyperlapse
        // and return it unchanged, without recounting frames or adding entries for frames that
        // later join the run.
        String id = frames.get(0).getId() + "_hyperlapse";
        listed.add(id);
        DjiBlob lapse = _blobs.get(id);
        if (lapse != null)
            return lapse;
        // Media type, name and date are copied from the first frame; FramesCount records the run's
        // size at creation.
        EntityBlob first = frames.get(0).getEntity();
        EntityBlob entity = new EntityBlob();
        entity.Identifier = id;
        entity.DeviceId = deviceId;
        entity.DeviceName = deviceName;
        entity.MediaType = first.MediaType;
        entity.FileName = first.FileName;
        entity.CreationDate = first.CreationDate;
        entity.Type = DjiBlob.TYPE_HYPERLAPSE;
        entity.OriginalIdentifier = first.Identifier;
        entity.Data = new BlobData();
        entity.Data.TimeLapse = new BlobDataHyperLapse();
        entity.Data.TimeLapse.FramesCount = frames.size();
        // Each frame is linked to the hyperlapse and saved before the hyperlapse row and its
        // active TYPE_FRAME entries are written.
        for (DjiBlob frame : frames)
            frame.getEntity().ParentId = id;
        dao().update(Functions.map(frames, DjiBlob::getEntity));
        dao().insert(entity);
        _owner.getRepository().insertEntries(id, EntityBlobEntry.TYPE_FRAME, Functions.map(frames, DjiBlob::getId));
        lapse = new DjiBlob(_owner, entity);
        _blobs.put(id, lapse);
        _newIds.add(id);
        return lapse;
    }

    private static String modelName(Sync4DjiDeviceConnection connection) {
        try {
            // A failing model lookup is logged and leaves DeviceName null instead of aborting the
            // sync.
            return connection.getModelName();
        } catch (Exception e) {
            LogWriter.e(e);
            return null;
        }
    }

    private static EntityBlob fromMediaFile(String id, String deviceId, String deviceName, MediaFile file) {
        // Only these fields come from the SDK file; ParentId stays null until a hyperlapse takes
        // the frame.
        EntityBlob entity = new EntityBlob();
        entity.Identifier = id;
        entity.DeviceId = deviceId;
        entity.DeviceName = deviceName;
        entity.MediaType = mediaType(file.getMediaType());
        entity.Duration = file.getDurationInSeconds();
        entity.FileSize = file.getFileSize();
        entity.FileName = file.getFileName();
        entity.CreationDate = file.getTimeCreated();
        entity.FileIndex = file.getIndex();
        entity.PanoramaMode = panoramaMode(file);
        return entity;
    }

    /** The SDK's panorama kind of a picture as a BlobPanoramaModes value. */
    private static int panoramaMode(MediaFile file) {
        // Any file not shot in panorama mode is NONE without its panorama mode being read; an
        // unlisted panorama kind is also NONE.
        if (file.getShootPhotoMode() != SettingsDefinitions.ShootPhotoMode.PANORAMA)
            return BlobPanoramaModes.NONE;
        switch (file.getPanoramaMode()) {
            case PANORAMA_MODE_SPHERE: return BlobPanoramaModes.SPHERE;
            case PANORAMA_MODE_180: return BlobPanoramaModes.WIDE_180;
            case PANORAMA_MODE_3X1: return BlobPanoramaModes.HORIZONTAL;
            case PANORAMA_MODE_1X3: return BlobPanoramaModes.VERTICAL;
            default: return BlobPanoramaModes.NONE;
        }
    }

    /** The SDK media type as EntityBlob.MediaType (DjiBlob's numbering); -1 when unknown. */
    private static int mediaType(MediaFile.MediaType type) {
        switch (type) {
            case JPEG: return DjiBlob.MEDIA_JPEG;
            case RAW_DNG: return DjiBlob.MEDIA_DNG;
            case MOV: return DjiBlob.MEDIA_MOV;
            case MP4: return DjiBlob.MEDIA_MP4;
            case PANORAMA: return DjiBlob.MEDIA_PANORAMA;
            case TIFF: return DjiBlob.MEDIA_TIFF;
            default: return -1;
        }
    }

    public synchronized void resetNew() {
        _newIds.clear();
    }

    /**
     * Clears only the given ids and leaves other new marks in place.
     */
    public synchronized void resetNew(List<IMediaBlob> blobs) {
        for (IMediaBlob blob : blobs)
            _newIds.remove(blob.getId());
    }

    public synchronized boolean isNew(IMediaBlob blob) {
        return _newIds.contains(blob.getId());
    }

    /**
     * The id is not checked against the cache, so an id with no blob can be marked.
     */
    public synchronized void markAsNew(String blobId) {
        _newIds.add(blobId);
    }

    /** The library blobs, as a new mutable list. */
    public synchronized List<IMediaBlob> syncLocal() {
        // Filters the cache rather than the database.
        ensureLoaded();
        List<IMediaBlob> result = new ArrayList<>();
        for (DjiBlob blob : _blobs.values()) {
            if (blob.isLocal())
                result.add(blob);
        }
        return result;
    }

    /**
     * Copies the media files into the library's data folder as new library blobs and returns the
     * whole library. Files that cannot be copied are skipped.
     */
    public synchronized List<IMediaBlob> syncLocal(List<MediaObject> mediaObjects) {
        ensureLoaded();
        // Each file gets a fresh UUID, which also names its copy in the data folder. The copy runs
        // before the insert, so a file that fails to copy leaves no row; any exception skips only
        // that file.
        for (MediaObject media : mediaObjects) {
            try {
                EntityBlob entity = new EntityBlob();
                entity.Identifier = UUID.randomUUID().toString();
                File target = StorageUtil.getDataFile(_owner.getContext(), entity.Identifier);
                FileUtils.copyFile(new File(media.path), target);
                // Any video MIME type is stored as MP4; a null MIME type counts as a picture,
                // whose panorama mode is read from the copy.
                boolean video = media.mimeType != null && media.mimeType.startsWith("video");
                entity.MediaType = video ? DjiBlob.MEDIA_MP4 : DjiBlob.MEDIA_JPEG;
                if (video)
                    entity.Duration = videoDuration(target);
                else
                    entity.PanoramaMode = BlobPanoramaModes.of(target);
                entity.FileName = media.name;
                // The size is taken from the copy on disk, not from the media object.
                entity.FileSize = target.length();
                entity.CreationDate = media.date;
                // 1 marks a library import; device blobs keep 0 from fromMediaFile.
                entity.LocalFlag = 1;
                dao().insert(entity);
                _blobs.put(entity.Identifier, new DjiBlob(_owner, entity));
            } catch (Exception e) {
                LogWriter.e(e, media.toString());
            }
        }
        return syncLocal();
    }

    /** The video's length in seconds from its movie header (mp4parser); 0 when it cannot be read. */
    private static double videoDuration(File file) {
        try (IsoFile iso = new IsoFile(file)) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            // Duration is counted in timescale units, so 90000 at a timescale of 600 gives 150.0
            // seconds; try-with-resources closes the file even on failure.
            return (double) header.getDuration() / header.getTimescale();
        } catch (Exception e) {
            LogWriter.e(e, file.getPath());
            return 0;
        }
    }

    /** Applies the pick/reject flag and colour tag, saves them, then runs the callback. */
    public synchronized void updateAttributes(Collection<IMediaBlob> blobs, UpdateBlobStatesModel model, Functions.IAction callback) {
        List<EntityBlob> entities = new ArrayList<>();
        for (IMediaBlob item : blobs) {
            // Every item must be a DjiBlob or the cast throws. A null Like or Color leaves that
            // attribute unchanged, yet every entity is still saved in one update, and the callback
            // runs while the lock is held.
            DjiBlob blob = (DjiBlob) item;
            if (model.Like != null)
                blob.getEntity().Flag = model.Like;
            if (model.Color != null)
                blob.getEntity().Tag = model.Color;
            entities.add(blob.getEntity());
        }
        dao().update(entities);
        if (callback != null)
            callback.run();
    }

    /** The blob with that id (virtual ones included), or null. */
    public synchronized DjiBlob getById(String id) {
        // The load happens before the null check, so even a null id triggers the first load; a
        // stored blob wins over a virtual one with the same id.
        ensureLoaded();
        if (id == null)
            return null;
        DjiBlob blob = _blobs.get(id);
        return blob != null ? blob : _virtualBlobs.get(id);
    }

    /** The hyperlapse's frames that are not disabled, as a new list. */
    public synchronized List<IMediaBlob> getHyperLapseEntriesActive(IMediaBlob hyperlapse) {
        ensureLoaded();
        List<IMediaBlob> result = new ArrayList<>();
        // Asks the DAO only for frame entries in the active state. A cached frame is returned as
        // the shared instance; an uncached one gets a fresh wrapper that is not added to _blobs.
        for (EntityBlob entity : dao().getEntries(hyperlapse.getId(), EntityBlobEntry.TYPE_FRAME,
                EntityBlobEntry.STATE_ACTIVE, EntityBlobEntry.STATE_ACTIVE)) {
            DjiBlob blob = _blobs.get(entity.Identifier);
            result.add(blob != null ? blob : new DjiBlob(_owner, entity));
        }
        return result;
    }

    /** Stores a blob made by an operation; it replaces a virtual blob with the same id. */
    public synchronized void addBlob(EntityBlob entity) {
        ensureLoaded();
        // The row is inserted before the virtual blob is dropped and the new wrapper replaces any
        // cached one, so getById then returns the stored blob.
        dao().insert(entity);
        _virtualBlobs.remove(entity.Identifier);
        _blobs.put(entity.Identifier, new DjiBlob(_owner, entity));
    }

    /** The cached virtual blob with that id, built by the factory on first request. */
    public synchronized DjiBlob getVirtualById(String id, Functions.IF0<DjiBlob> factory) {
        // Checks only the virtual map, not _blobs, and the factory runs under the lock only when
        // the id is missing.
        DjiBlob blob = _virtualBlobs.get(id);
        if (blob == null) {
            blob = factory.call();
            _virtualBlobs.put(id, blob);
        }
        return blob;
    }

    public synchronized void updateBlob(DjiBlob blob) {
        // Writes the blob's entity as it stands; the maps are not changed.
        dao().update(blob.getEntity());
    }

    public synchronized void deleteBlob(DjiBlob blob) {
        // Clears the row, the cached blob and its new mark, but not any virtual blob with the same
        // id.
        dao().delete(blob.getEntity());
        _blobs.remove(blob.getId());
        _newIds.remove(blob.getId());
    }

    public synchronized void deleteBlobs(List<DjiBlob> blobs) {
        // One delete per blob; the lock is reentrant, so the nested synchronized calls do not
        // block.
        for (DjiBlob blob : blobs)
            deleteBlob(blob);
    }
}
