package company.km.syncdji.android.data_access_layer;

import android.content.Context;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The database facade of the blob service and the operations manager. Callers run it on their own
 * single-thread executors; main-thread access is allowed so that a lookup made on the caller's
 * thread (e.g. getDevice on attach) cannot throw.
 */
public class Sync4DjiRepository {
    private final Sync4DjiDatabase _database;

    public Sync4DjiRepository(Context context) {
        _database = Room.databaseBuilder(context.getApplicationContext(), Sync4DjiDatabase.class, Sync4DjiDatabase.NAME)
                .allowMainThreadQueries()
                .build();
    }

// region blobs

    /** The blobs table, for the snapshot's loads, inserts and deletes. */
    public DaoBlobs getBlobs() {
        return _database.blobs();
    }

    public void updateBlob(EntityBlob entity) {
        _database.blobs().update(entity);
    }

    public void updateBlobs(List<EntityBlob> entities) {
        _database.blobs().update(entities);
    }

    /** Links the entries to the hyperlapse as active entries of the given type. */
    public void insertEntries(String hyperlapseId, int type, List<String> entryIds) {
        List<EntityBlobEntry> entries = new ArrayList<>(entryIds.size());
        for (String id : entryIds) {
            EntityBlobEntry entry = new EntityBlobEntry();
            entry.BlobIdentifier = hyperlapseId;
            entry.Identifier = id;
            entry.Type = type;
            entry.State = EntityBlobEntry.STATE_ACTIVE;
            entries.add(entry);
        }
        _database.blobEntries().insert(entries);
    }

    /** Marks the entries of the hyperlapse as disabled (trimmed); an empty list changes nothing. */
    public void disableEntries(String hyperlapseId, int type, List<String> entryIds) {
        if (entryIds == null || entryIds.isEmpty())
            return;
        _database.blobEntries().setState(hyperlapseId, type, entryIds, EntityBlobEntry.STATE_DISABLED);
    }

// endregion blobs
// region devices

    public List<EntityDevice> getAllDevices() {
        return _database.devices().getAll();
    }

    /** Null for a device never saved. */
    public EntityDevice getDevice(String deviceId) {
        return _database.devices().getById(deviceId);
    }

    /** Inserts the device or replaces the row with the same DeviceId. */
    public void saveDevice(EntityDevice device) {
        _database.devices().insert(device);
    }

// endregion devices
// region operations

    /** Stamps CreationDate when unset, as the restored queue is ordered by it. */
    public void insertOperation(EntityOperation entity) {
        if (entity.CreationDate == 0)
            entity.CreationDate = System.currentTimeMillis();
        _database.operations().insert(entity);
    }

    /** The operations of one storage as a mutable list (the caller sorts it in place). */
    public List<EntityOperation> getOperations(String storageId) {
        return _database.operations().getByParentId(storageId);
    }

    public void deleteOperation(EntityOperation entity) {
        _database.operations().delete(entity);
    }

    /** Duplicates are harmless: a row already deleted is skipped. */
    public void deleteOperations(List<EntityOperation> entities) {
        _database.operations().delete(entities);
    }

    public void updateOperation(EntityOperation entity) {
        _database.operations().update(entity);
    }

    public void updateOperations(List<EntityOperation> entities) {
        _database.operations().update(entities);
    }

// endregion operations
}
