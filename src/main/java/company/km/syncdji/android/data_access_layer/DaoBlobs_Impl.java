/*
 * Persists EntityBlob objects in the SQLite table blobs through a Room database and reads them
 * back as fully populated objects. The constructor builds three statement adapters that share one
 * fixed column order: insert and update bind the same 31 fields by position, and delete and update
 * locate a row by Identifier. Every write method wraps its adapter call in a transaction that it
 * opens and ends itself. Every read acquires a pooled query, binds its arguments, walks a cursor
 * and copies rows into new EntityBlob objects before closing the cursor and releasing the query.
 * The Data field is turned into text and back by BlobDataTypeConverter on both paths.
 */
package company.km.syncdji.android.data_access_layer;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * These are warning suppressions only and have no effect on how the class behaves at runtime.
 */
@SuppressWarnings({"deprecation", "NullableProblems"})
public final class DaoBlobs_Impl implements DaoBlobs {
    // Database shared by the three adapters and every query method; it owns the transactions the
    // write methods open and the connection the reads run on.
    private final RoomDatabase __db;
    // Builds and reuses the INSERT statement; its bind order fixes the meaning of placeholders 1
    // to 31, and the update adapter repeats that order exactly.
    private final EntityInsertionAdapter<EntityBlob> __insertionAdapterOfEntityBlob;
    // Deletes by Identifier only; every other field of the passed object is ignored, so a stale
    // copy of an object still deletes the current row with that Identifier.
    private final EntityDeletionOrUpdateAdapter<EntityBlob> __deletionAdapterOfEntityBlob;
    // Rewrites all 31 columns of the row whose Identifier matches, so a partly filled object
    // overwrites stored values with its own nulls and zeros.
    private final EntityDeletionOrUpdateAdapter<EntityBlob> __updateAdapterOfEntityBlob;

    // No statement runs here; the adapters only hold SQL text and bind code that the write methods
    // use later.
    public DaoBlobs_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // Anonymous adapter pairing the INSERT text with a bind routine; both must list columns in
        // the same order, because binding is by position, not by name.
        this.__insertionAdapterOfEntityBlob = new EntityInsertionAdapter<EntityBlob>(roomDatabase) {
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement with an exception
                // instead of replacing or ignoring the existing row, and the transaction in the
                // calling insert method is then rolled back because setTransactionSuccessful is
                // skipped.
                return "INSERT OR ABORT INTO `blobs` (`Identifier`,`DeviceId`,`DeviceName`,`MediaType`,`Duration`,`FileSize`,`FileName`,`ThumbnailName`,`PreviewName`,`FileState`,`Tag`,`Flag`,`CreationDate`,`Orientation`,`Resolution`,`FrameRate`,`NeedExport`,`OriginalIdentifier`,`Data`,`LocalFlag`,`VideoFileType`,`QuickShotVideoType`,`ShootPhotoMode`,`PanoramaMode`,`VideoFrameRate`,`MediaEncodeType`,`Type`,`ParentId`,`FileAlias`,`Version`,`FileIndex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Called once per object with the same prepared statement; each field goes to the
            // placeholder whose position matches its column in the INSERT list, for example
            // FileName to 7 and Data to 19.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityBlob entityBlob) {
                // Nullable text fields are bound as SQL NULL instead of being passed to
                // bindString, which does not accept a null value.
                if (entityBlob.Identifier == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, entityBlob.Identifier);
                }
                if (entityBlob.DeviceId == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, entityBlob.DeviceId);
                }
                if (entityBlob.DeviceName == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, entityBlob.DeviceName);
                }
                // Columns like this one have no null branch: they are bound straight through
                // bindLong, and on the read side getInt turns a NULL in the column into 0.
                supportSQLiteStatement.bindLong(4, entityBlob.MediaType);
                // Duration is the only floating-point value; bindDouble here and getDouble on read
                // keep the fraction, so 12.5 round-trips as 12.5.
                supportSQLiteStatement.bindDouble(5, entityBlob.Duration);
                // FileSize is read back with getLong, so a size above the int range, such as
                // 3000000000 bytes, survives the round trip.
                supportSQLiteStatement.bindLong(6, entityBlob.FileSize);
                if (entityBlob.FileName == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, entityBlob.FileName);
                }
                if (entityBlob.ThumbnailName == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, entityBlob.ThumbnailName);
                }
                if (entityBlob.PreviewName == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, entityBlob.PreviewName);
                }
                supportSQLiteStatement.bindLong(10, entityBlob.FileState);
                if (entityBlob.Tag == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, entityBlob.Tag);
                }
                supportSQLiteStatement.bindLong(12, entityBlob.Flag);
                // CreationDate, like FileSize and FileIndex, is read back with getLong; the other
                // integer columns in this run are read with getInt, which keeps only the low 32
                // bits of a larger stored value.
                supportSQLiteStatement.bindLong(13, entityBlob.CreationDate);
                supportSQLiteStatement.bindLong(14, entityBlob.Orientation);
                supportSQLiteStatement.bindLong(15, entityBlob.Resolution);
                supportSQLiteStatement.bindLong(16, entityBlob.FrameRate);
                supportSQLiteStatement.bindLong(17, entityBlob.NeedExport);
                if (entityBlob.OriginalIdentifier == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, entityBlob.OriginalIdentifier);
                }
                // Data is an object, not a column type, so it is turned into text by
                // BlobDataTypeConverter before binding; the null check guards the converter's
                // result, not the field itself.
                String blobDataToString = BlobDataTypeConverter.blobDataToString(entityBlob.Data);
                if (blobDataToString == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindString(19, blobDataToString);
                }
                supportSQLiteStatement.bindLong(20, entityBlob.LocalFlag);
                supportSQLiteStatement.bindLong(21, entityBlob.VideoFileType);
                supportSQLiteStatement.bindLong(22, entityBlob.QuickShotVideoType);
                supportSQLiteStatement.bindLong(23, entityBlob.ShootPhotoMode);
                supportSQLiteStatement.bindLong(24, entityBlob.PanoramaMode);
                // VideoFrameRate is nullable, unlike the neighbouring numeric fields, so an absent
                // value is stored as NULL instead of 0; the read methods restore it with an isNull
                // check.
                if (entityBlob.VideoFrameRate == null) {
                    supportSQLiteStatement.bindNull(25);
                } else {
                    supportSQLiteStatement.bindLong(25, entityBlob.VideoFrameRate);
                }
                // MediaEncodeType uses the same nullable pattern, so NULL and 0 stay distinct for
                // it as well.
                if (entityBlob.MediaEncodeType == null) {
                    supportSQLiteStatement.bindNull(26);
                } else {
                    supportSQLiteStatement.bindLong(26, entityBlob.MediaEncodeType);
                }
                // getTimeLapses selects rows by this column, so a row appears there only if the
                // value bound here is 2.
                supportSQLiteStatement.bindLong(27, entityBlob.Type);
                if (entityBlob.ParentId == null) {
                    supportSQLiteStatement.bindNull(28);
                } else {
                    supportSQLiteStatement.bindString(28, entityBlob.ParentId);
                }
                if (entityBlob.FileAlias == null) {
                    supportSQLiteStatement.bindNull(29);
                } else {
                    supportSQLiteStatement.bindString(29, entityBlob.FileAlias);
                }
                supportSQLiteStatement.bindLong(30, entityBlob.Version);
                // FileIndex is the 31st and last value; a new column needs a placeholder here, an
                // entry in the INSERT list, and a matching binding in the update binder ahead of
                // its WHERE argument.
                supportSQLiteStatement.bindLong(31, entityBlob.FileIndex);
            }
        };
        // Deletion adapter: only the Identifier is bound, as the single placeholder of the WHERE
        // clause.
        this.__deletionAdapterOfEntityBlob = new EntityDeletionOrUpdateAdapter<EntityBlob>(roomDatabase) {
            public String createQuery() {
                return "DELETE FROM `blobs` WHERE `Identifier` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityBlob entityBlob) {
                // A null Identifier binds NULL, and in SQL Identifier = NULL is never true, so
                // deleting an object with no Identifier removes no rows and raises no error.
                if (entityBlob.Identifier == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, entityBlob.Identifier);
                }
            }
        };
        // Update adapter: the same 31 SET bindings as insert plus a 32nd placeholder for the WHERE
        // clause, 32 values in total.
        this.__updateAdapterOfEntityBlob = new EntityDeletionOrUpdateAdapter<EntityBlob>(roomDatabase) {
            public String createQuery() {
                // OR ABORT makes a constraint violation caused by the new values throw and abort
                // the statement; a row that no longer exists simply matches nothing and counts as
                // zero rows updated.
                return "UPDATE OR ABORT `blobs` SET `Identifier` = ?,`DeviceId` = ?,`DeviceName` = ?,`MediaType` = ?,`Duration` = ?,`FileSize` = ?,`FileName` = ?,`ThumbnailName` = ?,`PreviewName` = ?,`FileState` = ?,`Tag` = ?,`Flag` = ?,`CreationDate` = ?,`Orientation` = ?,`Resolution` = ?,`FrameRate` = ?,`NeedExport` = ?,`OriginalIdentifier` = ?,`Data` = ?,`LocalFlag` = ?,`VideoFileType` = ?,`QuickShotVideoType` = ?,`ShootPhotoMode` = ?,`PanoramaMode` = ?,`VideoFrameRate` = ?,`MediaEncodeType` = ?,`Type` = ?,`ParentId` = ?,`FileAlias` = ?,`Version` = ?,`FileIndex` = ? WHERE `Identifier` = ?";
            }

            // Binds positions 1 to 31 in the same order as the insert binder, then the key again
            // at 32.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityBlob entityBlob) {
                if (entityBlob.Identifier == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, entityBlob.Identifier);
                }
                if (entityBlob.DeviceId == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, entityBlob.DeviceId);
                }
                if (entityBlob.DeviceName == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, entityBlob.DeviceName);
                }
                supportSQLiteStatement.bindLong(4, entityBlob.MediaType);
                supportSQLiteStatement.bindDouble(5, entityBlob.Duration);
                supportSQLiteStatement.bindLong(6, entityBlob.FileSize);
                if (entityBlob.FileName == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, entityBlob.FileName);
                }
                if (entityBlob.ThumbnailName == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, entityBlob.ThumbnailName);
                }
                if (entityBlob.PreviewName == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, entityBlob.PreviewName);
                }
                supportSQLiteStatement.bindLong(10, entityBlob.FileState);
                if (entityBlob.Tag == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, entityBlob.Tag);
                }
                supportSQLiteStatement.bindLong(12, entityBlob.Flag);
                supportSQLiteStatement.bindLong(13, entityBlob.CreationDate);
                supportSQLiteStatement.bindLong(14, entityBlob.Orientation);
                supportSQLiteStatement.bindLong(15, entityBlob.Resolution);
                supportSQLiteStatement.bindLong(16, entityBlob.FrameRate);
                supportSQLiteStatement.bindLong(17, entityBlob.NeedExport);
                if (entityBlob.OriginalIdentifier == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, entityBlob.OriginalIdentifier);
                }
                // Uses the same converter call as the insert binder, so inserted and updated rows
                // hold Data in one text format.
                String blobDataToString = BlobDataTypeConverter.blobDataToString(entityBlob.Data);
                if (blobDataToString == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindString(19, blobDataToString);
                }
                supportSQLiteStatement.bindLong(20, entityBlob.LocalFlag);
                supportSQLiteStatement.bindLong(21, entityBlob.VideoFileType);
                supportSQLiteStatement.bindLong(22, entityBlob.QuickShotVideoType);
                supportSQLiteStatement.bindLong(23, entityBlob.ShootPhotoMode);
                supportSQLiteStatement.bindLong(24, entityBlob.PanoramaMode);
                // Keeps NULL for an absent frame rate on update too, so updating an object does
                // not turn a missing value into 0.
                if (entityBlob.VideoFrameRate == null) {
                    supportSQLiteStatement.bindNull(25);
                } else {
                    supportSQLiteStatement.bindLong(25, entityBlob.VideoFrameRate);
                }
                if (entityBlob.MediaEncodeType == null) {
                    supportSQLiteStatement.bindNull(26);
                } else {
                    supportSQLiteStatement.bindLong(26, entityBlob.MediaEncodeType);
                }
                supportSQLiteStatement.bindLong(27, entityBlob.Type);
                if (entityBlob.ParentId == null) {
                    supportSQLiteStatement.bindNull(28);
                } else {
                    supportSQLiteStatement.bindString(28, entityBlob.ParentId);
                }
                if (entityBlob.FileAlias == null) {
                    supportSQLiteStatement.bindNull(29);
                } else {
                    supportSQLiteStatement.bindString(29, entityBlob.FileAlias);
                }
                supportSQLiteStatement.bindLong(30, entityBlob.Version);
                supportSQLiteStatement.bindLong(31, entityBlob.FileIndex);
                // The WHERE value comes from the same Identifier field as the SET value at
                // position 1, so the row is located by the object's current Identifier; changing
                // that field on the object targets a different row rather than renaming the stored
                // one. With Identifier "a", the statement sets Identifier to "a" where Identifier
                // is "a".
                if (entityBlob.Identifier == null) {
                    supportSQLiteStatement.bindNull(32);
                } else {
                    supportSQLiteStatement.bindString(32, entityBlob.Identifier);
                }
            }
        };
    }

    // Inserts one object inside its own transaction; if the caller already holds a transaction,
    // this one nests inside it and commits only when the outer one does.
    public void insert(EntityBlob entityBlob) {
        // Fails fast with an exception when called from inside a suspending Room transaction,
        // which this blocking method cannot join.
        this.__db.assertNotSuspendingTransaction();
        // The transaction is opened before the try, so the finally block only ends a transaction
        // that was actually started.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEntityBlob.insert(entityBlob);
            // Reached only if the insert did not throw; marking success here is what lets
            // endTransaction commit instead of rolling back.
            this.__db.setTransactionSuccessful();
        } finally {
            // Runs on both paths: it commits after success and rolls back after an exception such
            // as the OR ABORT constraint failure, which still propagates to the caller.
            this.__db.endTransaction();
        }
    }

    // Inserts the whole list inside one transaction, so the batch is all or nothing: if the third
    // of five objects violates a constraint, the first two are rolled back as well. An empty list
    // commits an empty transaction.
    public void insert(List<EntityBlob> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The adapter loops over the list with one prepared statement, rebinding it for each
            // object before running it.
            this.__insertionAdapterOfEntityBlob.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // Deletes the row matching the object's Identifier; a missing row is not an error. The row
    // count from handle is discarded, so callers cannot tell whether anything was removed.
    public void delete(EntityBlob entityBlob) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfEntityBlob.handle(entityBlob);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // Overwrites the stored row that has the object's Identifier with all of the object's fields;
    // like delete, it drops the affected-row count, so updating an absent row passes silently.
    public void update(EntityBlob entityBlob) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfEntityBlob.handle(entityBlob);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // Updates every element in one transaction, so a failure on any element rolls back the earlier
    // ones too. It accepts any Collection, while the batch insert takes a List.
    public void update(Collection<EntityBlob> collection) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfEntityBlob.handleMultiple(collection);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // Returns the row whose Identifier equals the argument, or null when none does; reads run
    // without opening a transaction of their own.
    public EntityBlob getById(String identifier) {
        // Takes a statement from Room's shared pool sized for one argument; it must go back
        // through release, which the finally block does after the cursor is closed.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE Identifier = ?", 1);
        // A null identifier binds NULL, and Identifier = NULL matches nothing, so getById(null)
        // returns null even if a row has a null Identifier.
        if (identifier == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, identifier);
        }
        // The thread check comes after binding but before the query runs, so misuse is reported
        // before any cursor is opened.
        this.__db.assertNotSuspendingTransaction();
        // No cancellation signal is passed, so once started the query runs to completion.
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            // Column positions are resolved by name once per query; a column missing from the
            // result, for example after a schema change renames one, throws
            // IllegalArgumentException before any row is read.
            int indexOfIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "Identifier");
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceName");
            int indexOfMediaType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaType");
            int indexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "Duration");
            int indexOfFileSize = CursorUtil.getColumnIndexOrThrow(cursor, "FileSize");
            int indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "FileName");
            int indexOfThumbnailName = CursorUtil.getColumnIndexOrThrow(cursor, "ThumbnailName");
            int indexOfPreviewName = CursorUtil.getColumnIndexOrThrow(cursor, "PreviewName");
            int indexOfFileState = CursorUtil.getColumnIndexOrThrow(cursor, "FileState");
            int indexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "Tag");
            int indexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "Flag");
            int indexOfCreationDate = CursorUtil.getColumnIndexOrThrow(cursor, "CreationDate");
            int indexOfOrientation = CursorUtil.getColumnIndexOrThrow(cursor, "Orientation");
            int indexOfResolution = CursorUtil.getColumnIndexOrThrow(cursor, "Resolution");
            int indexOfFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "FrameRate");
            int indexOfNeedExport = CursorUtil.getColumnIndexOrThrow(cursor, "NeedExport");
            int indexOfOriginalIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "OriginalIdentifier");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "Data");
            int indexOfLocalFlag = CursorUtil.getColumnIndexOrThrow(cursor, "LocalFlag");
            int indexOfVideoFileType = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFileType");
            int indexOfQuickShotVideoType = CursorUtil.getColumnIndexOrThrow(cursor, "QuickShotVideoType");
            int indexOfShootPhotoMode = CursorUtil.getColumnIndexOrThrow(cursor, "ShootPhotoMode");
            int indexOfPanoramaMode = CursorUtil.getColumnIndexOrThrow(cursor, "PanoramaMode");
            int indexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFrameRate");
            int indexOfMediaEncodeType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaEncodeType");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int indexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "ParentId");
            int indexOfFileAlias = CursorUtil.getColumnIndexOrThrow(cursor, "FileAlias");
            int indexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "Version");
            int indexOfFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileIndex");
            // Only the first row is mapped; if several rows shared the Identifier the rest would
            // be ignored, and an empty cursor leads to the null return below.
            if (cursor.moveToFirst()) {
                EntityBlob result = new EntityBlob();
                result.Identifier = cursor.getString(indexOfIdentifier);
                result.DeviceId = cursor.getString(indexOfDeviceId);
                result.DeviceName = cursor.getString(indexOfDeviceName);
                // Numeric columns read with getInt give 0 for a stored NULL, so these fields
                // cannot tell a missing value from zero.
                result.MediaType = cursor.getInt(indexOfMediaType);
                result.Duration = cursor.getDouble(indexOfDuration);
                result.FileSize = cursor.getLong(indexOfFileSize);
                result.FileName = cursor.getString(indexOfFileName);
                result.ThumbnailName = cursor.getString(indexOfThumbnailName);
                result.PreviewName = cursor.getString(indexOfPreviewName);
                result.FileState = cursor.getInt(indexOfFileState);
                result.Tag = cursor.getString(indexOfTag);
                result.Flag = cursor.getInt(indexOfFlag);
                result.CreationDate = cursor.getLong(indexOfCreationDate);
                result.Orientation = cursor.getInt(indexOfOrientation);
                result.Resolution = cursor.getInt(indexOfResolution);
                result.FrameRate = cursor.getInt(indexOfFrameRate);
                result.NeedExport = cursor.getInt(indexOfNeedExport);
                result.OriginalIdentifier = cursor.getString(indexOfOriginalIdentifier);
                // getString yields null for a NULL Data column, and that null is what the
                // converter receives; otherwise the text written by blobDataToString is turned
                // back into the Data object here.
                result.Data = BlobDataTypeConverter.stringToBlobData(cursor.getString(indexOfData));
                result.LocalFlag = cursor.getInt(indexOfLocalFlag);
                result.VideoFileType = cursor.getInt(indexOfVideoFileType);
                result.QuickShotVideoType = cursor.getInt(indexOfQuickShotVideoType);
                result.ShootPhotoMode = cursor.getInt(indexOfShootPhotoMode);
                result.PanoramaMode = cursor.getInt(indexOfPanoramaMode);
                // The isNull test keeps a stored NULL as a null field; calling getInt directly
                // would turn it into 0 and lose the distinction the binders preserve.
                if (cursor.isNull(indexOfVideoFrameRate)) {
                    result.VideoFrameRate = null;
                } else {
                    result.VideoFrameRate = cursor.getInt(indexOfVideoFrameRate);
                }
                if (cursor.isNull(indexOfMediaEncodeType)) {
                    result.MediaEncodeType = null;
                } else {
                    result.MediaEncodeType = cursor.getInt(indexOfMediaEncodeType);
                }
                result.Type = cursor.getInt(indexOfType);
                result.ParentId = cursor.getString(indexOfParentId);
                result.FileAlias = cursor.getString(indexOfFileAlias);
                result.Version = cursor.getInt(indexOfVersion);
                result.FileIndex = cursor.getLong(indexOfFileIndex);
                return result;
            } else {
                // No match returns null rather than throwing, so callers must check the result
                // before using it.
                return null;
            }
        } finally {
            // Both steps run even if a column lookup or conversion throws, so neither the cursor
            // nor the pooled statement is left open.
            cursor.close();
            statement.release();
        }
    }

    // Returns every row whose DeviceId equals the argument, in whatever order SQLite yields them
    // since there is no ORDER BY; no matches give an empty list, never null.
    public List<EntityBlob> getByDeviceId(String deviceId) {
        // SQLite table names are case-insensitive, so Blobs in these queries and `blobs` in the
        // adapters name the same table.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE DeviceId = ?", 1);
        // A null deviceId binds NULL, which equals nothing in SQL, so rows stored with a null
        // DeviceId are not returned and the list comes back empty.
        if (deviceId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, deviceId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            int indexOfIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "Identifier");
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceName");
            int indexOfMediaType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaType");
            int indexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "Duration");
            int indexOfFileSize = CursorUtil.getColumnIndexOrThrow(cursor, "FileSize");
            int indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "FileName");
            int indexOfThumbnailName = CursorUtil.getColumnIndexOrThrow(cursor, "ThumbnailName");
            int indexOfPreviewName = CursorUtil.getColumnIndexOrThrow(cursor, "PreviewName");
            int indexOfFileState = CursorUtil.getColumnIndexOrThrow(cursor, "FileState");
            int indexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "Tag");
            int indexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "Flag");
            int indexOfCreationDate = CursorUtil.getColumnIndexOrThrow(cursor, "CreationDate");
            int indexOfOrientation = CursorUtil.getColumnIndexOrThrow(cursor, "Orientation");
            int indexOfResolution = CursorUtil.getColumnIndexOrThrow(cursor, "Resolution");
            int indexOfFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "FrameRate");
            int indexOfNeedExport = CursorUtil.getColumnIndexOrThrow(cursor, "NeedExport");
            int indexOfOriginalIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "OriginalIdentifier");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "Data");
            int indexOfLocalFlag = CursorUtil.getColumnIndexOrThrow(cursor, "LocalFlag");
            int indexOfVideoFileType = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFileType");
            int indexOfQuickShotVideoType = CursorUtil.getColumnIndexOrThrow(cursor, "QuickShotVideoType");
            int indexOfShootPhotoMode = CursorUtil.getColumnIndexOrThrow(cursor, "ShootPhotoMode");
            int indexOfPanoramaMode = CursorUtil.getColumnIndexOrThrow(cursor, "PanoramaMode");
            int indexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFrameRate");
            int indexOfMediaEncodeType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaEncodeType");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int indexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "ParentId");
            int indexOfFileAlias = CursorUtil.getColumnIndexOrThrow(cursor, "FileAlias");
            int indexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "Version");
            int indexOfFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileIndex");
            // The list is sized to the row count up front so adding rows never regrows it; with
            // zero rows it is simply empty.
            List<EntityBlob> result = new ArrayList<>(cursor.getCount());
            // moveToNext from the cursor's initial before-first position visits each row once, so
            // the first row is not skipped.
            while (cursor.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = cursor.getString(indexOfIdentifier);
                entityBlob.DeviceId = cursor.getString(indexOfDeviceId);
                entityBlob.DeviceName = cursor.getString(indexOfDeviceName);
                entityBlob.MediaType = cursor.getInt(indexOfMediaType);
                entityBlob.Duration = cursor.getDouble(indexOfDuration);
                entityBlob.FileSize = cursor.getLong(indexOfFileSize);
                entityBlob.FileName = cursor.getString(indexOfFileName);
                entityBlob.ThumbnailName = cursor.getString(indexOfThumbnailName);
                entityBlob.PreviewName = cursor.getString(indexOfPreviewName);
                entityBlob.FileState = cursor.getInt(indexOfFileState);
                entityBlob.Tag = cursor.getString(indexOfTag);
                entityBlob.Flag = cursor.getInt(indexOfFlag);
                entityBlob.CreationDate = cursor.getLong(indexOfCreationDate);
                entityBlob.Orientation = cursor.getInt(indexOfOrientation);
                entityBlob.Resolution = cursor.getInt(indexOfResolution);
                entityBlob.FrameRate = cursor.getInt(indexOfFrameRate);
                entityBlob.NeedExport = cursor.getInt(indexOfNeedExport);
                entityBlob.OriginalIdentifier = cursor.getString(indexOfOriginalIdentifier);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(cursor.getString(indexOfData));
                entityBlob.LocalFlag = cursor.getInt(indexOfLocalFlag);
                entityBlob.VideoFileType = cursor.getInt(indexOfVideoFileType);
                entityBlob.QuickShotVideoType = cursor.getInt(indexOfQuickShotVideoType);
                entityBlob.ShootPhotoMode = cursor.getInt(indexOfShootPhotoMode);
                entityBlob.PanoramaMode = cursor.getInt(indexOfPanoramaMode);
                if (cursor.isNull(indexOfVideoFrameRate)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = cursor.getInt(indexOfVideoFrameRate);
                }
                if (cursor.isNull(indexOfMediaEncodeType)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = cursor.getInt(indexOfMediaEncodeType);
                }
                entityBlob.Type = cursor.getInt(indexOfType);
                entityBlob.ParentId = cursor.getString(indexOfParentId);
                entityBlob.FileAlias = cursor.getString(indexOfFileAlias);
                entityBlob.Version = cursor.getInt(indexOfVersion);
                entityBlob.FileIndex = cursor.getLong(indexOfFileIndex);
                result.add(entityBlob);
            }
            // The list holds fresh EntityBlob objects filled from the cursor, so they stay usable
            // after the cursor is closed below.
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns rows whose LocalFlag is exactly 1; a row with LocalFlag 0 or 2 is left out.
    public List<EntityBlob> getLocal() {
        // The value 1 is written into the SQL text, so the pooled query is acquired with zero
        // arguments and nothing is bound.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE LocalFlag = 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            int indexOfIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "Identifier");
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceName");
            int indexOfMediaType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaType");
            int indexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "Duration");
            int indexOfFileSize = CursorUtil.getColumnIndexOrThrow(cursor, "FileSize");
            int indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "FileName");
            int indexOfThumbnailName = CursorUtil.getColumnIndexOrThrow(cursor, "ThumbnailName");
            int indexOfPreviewName = CursorUtil.getColumnIndexOrThrow(cursor, "PreviewName");
            int indexOfFileState = CursorUtil.getColumnIndexOrThrow(cursor, "FileState");
            int indexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "Tag");
            int indexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "Flag");
            int indexOfCreationDate = CursorUtil.getColumnIndexOrThrow(cursor, "CreationDate");
            int indexOfOrientation = CursorUtil.getColumnIndexOrThrow(cursor, "Orientation");
            int indexOfResolution = CursorUtil.getColumnIndexOrThrow(cursor, "Resolution");
            int indexOfFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "FrameRate");
            int indexOfNeedExport = CursorUtil.getColumnIndexOrThrow(cursor, "NeedExport");
            int indexOfOriginalIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "OriginalIdentifier");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "Data");
            int indexOfLocalFlag = CursorUtil.getColumnIndexOrThrow(cursor, "LocalFlag");
            int indexOfVideoFileType = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFileType");
            int indexOfQuickShotVideoType = CursorUtil.getColumnIndexOrThrow(cursor, "QuickShotVideoType");
            int indexOfShootPhotoMode = CursorUtil.getColumnIndexOrThrow(cursor, "ShootPhotoMode");
            int indexOfPanoramaMode = CursorUtil.getColumnIndexOrThrow(cursor, "PanoramaMode");
            int indexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFrameRate");
            int indexOfMediaEncodeType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaEncodeType");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int indexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "ParentId");
            int indexOfFileAlias = CursorUtil.getColumnIndexOrThrow(cursor, "FileAlias");
            int indexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "Version");
            int indexOfFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileIndex");
            List<EntityBlob> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = cursor.getString(indexOfIdentifier);
                entityBlob.DeviceId = cursor.getString(indexOfDeviceId);
                entityBlob.DeviceName = cursor.getString(indexOfDeviceName);
                entityBlob.MediaType = cursor.getInt(indexOfMediaType);
                entityBlob.Duration = cursor.getDouble(indexOfDuration);
                entityBlob.FileSize = cursor.getLong(indexOfFileSize);
                entityBlob.FileName = cursor.getString(indexOfFileName);
                entityBlob.ThumbnailName = cursor.getString(indexOfThumbnailName);
                entityBlob.PreviewName = cursor.getString(indexOfPreviewName);
                entityBlob.FileState = cursor.getInt(indexOfFileState);
                entityBlob.Tag = cursor.getString(indexOfTag);
                entityBlob.Flag = cursor.getInt(indexOfFlag);
                entityBlob.CreationDate = cursor.getLong(indexOfCreationDate);
                entityBlob.Orientation = cursor.getInt(indexOfOrientation);
                entityBlob.Resolution = cursor.getInt(indexOfResolution);
                entityBlob.FrameRate = cursor.getInt(indexOfFrameRate);
                entityBlob.NeedExport = cursor.getInt(indexOfNeedExport);
                entityBlob.OriginalIdentifier = cursor.getString(indexOfOriginalIdentifier);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(cursor.getString(indexOfData));
                // Because of the WHERE clause this field is 1 for every object returned here.
                entityBlob.LocalFlag = cursor.getInt(indexOfLocalFlag);
                entityBlob.VideoFileType = cursor.getInt(indexOfVideoFileType);
                entityBlob.QuickShotVideoType = cursor.getInt(indexOfQuickShotVideoType);
                entityBlob.ShootPhotoMode = cursor.getInt(indexOfShootPhotoMode);
                entityBlob.PanoramaMode = cursor.getInt(indexOfPanoramaMode);
                if (cursor.isNull(indexOfVideoFrameRate)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = cursor.getInt(indexOfVideoFrameRate);
                }
                if (cursor.isNull(indexOfMediaEncodeType)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = cursor.getInt(indexOfMediaEncodeType);
                }
                entityBlob.Type = cursor.getInt(indexOfType);
                entityBlob.ParentId = cursor.getString(indexOfParentId);
                entityBlob.FileAlias = cursor.getString(indexOfFileAlias);
                entityBlob.Version = cursor.getInt(indexOfVersion);
                entityBlob.FileIndex = cursor.getLong(indexOfFileIndex);
                result.add(entityBlob);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns rows whose Type column equals 2; a row with Type 1 or 3 is excluded, and no index
    // order is imposed on the result.
    public List<EntityBlob> getTimeLapses() {
        // The argument count is 0 because 2 is a literal in the SQL; adding a placeholder would
        // need this count raised to match.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE Type = 2", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            int indexOfIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "Identifier");
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceName");
            int indexOfMediaType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaType");
            int indexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "Duration");
            int indexOfFileSize = CursorUtil.getColumnIndexOrThrow(cursor, "FileSize");
            int indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "FileName");
            int indexOfThumbnailName = CursorUtil.getColumnIndexOrThrow(cursor, "ThumbnailName");
            int indexOfPreviewName = CursorUtil.getColumnIndexOrThrow(cursor, "PreviewName");
            int indexOfFileState = CursorUtil.getColumnIndexOrThrow(cursor, "FileState");
            int indexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "Tag");
            int indexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "Flag");
            int indexOfCreationDate = CursorUtil.getColumnIndexOrThrow(cursor, "CreationDate");
            int indexOfOrientation = CursorUtil.getColumnIndexOrThrow(cursor, "Orientation");
            int indexOfResolution = CursorUtil.getColumnIndexOrThrow(cursor, "Resolution");
            int indexOfFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "FrameRate");
            int indexOfNeedExport = CursorUtil.getColumnIndexOrThrow(cursor, "NeedExport");
            int indexOfOriginalIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "OriginalIdentifier");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "Data");
            int indexOfLocalFlag = CursorUtil.getColumnIndexOrThrow(cursor, "LocalFlag");
            int indexOfVideoFileType = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFileType");
            int indexOfQuickShotVideoType = CursorUtil.getColumnIndexOrThrow(cursor, "QuickShotVideoType");
            int indexOfShootPhotoMode = CursorUtil.getColumnIndexOrThrow(cursor, "ShootPhotoMode");
            int indexOfPanoramaMode = CursorUtil.getColumnIndexOrThrow(cursor, "PanoramaMode");
            int indexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFrameRate");
            int indexOfMediaEncodeType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaEncodeType");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int indexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "ParentId");
            int indexOfFileAlias = CursorUtil.getColumnIndexOrThrow(cursor, "FileAlias");
            int indexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "Version");
            int indexOfFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileIndex");
            List<EntityBlob> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = cursor.getString(indexOfIdentifier);
                entityBlob.DeviceId = cursor.getString(indexOfDeviceId);
                entityBlob.DeviceName = cursor.getString(indexOfDeviceName);
                entityBlob.MediaType = cursor.getInt(indexOfMediaType);
                entityBlob.Duration = cursor.getDouble(indexOfDuration);
                entityBlob.FileSize = cursor.getLong(indexOfFileSize);
                entityBlob.FileName = cursor.getString(indexOfFileName);
                entityBlob.ThumbnailName = cursor.getString(indexOfThumbnailName);
                entityBlob.PreviewName = cursor.getString(indexOfPreviewName);
                entityBlob.FileState = cursor.getInt(indexOfFileState);
                entityBlob.Tag = cursor.getString(indexOfTag);
                entityBlob.Flag = cursor.getInt(indexOfFlag);
                entityBlob.CreationDate = cursor.getLong(indexOfCreationDate);
                entityBlob.Orientation = cursor.getInt(indexOfOrientation);
                entityBlob.Resolution = cursor.getInt(indexOfResolution);
                entityBlob.FrameRate = cursor.getInt(indexOfFrameRate);
                entityBlob.NeedExport = cursor.getInt(indexOfNeedExport);
                entityBlob.OriginalIdentifier = cursor.getString(indexOfOriginalIdentifier);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(cursor.getString(indexOfData));
                entityBlob.LocalFlag = cursor.getInt(indexOfLocalFlag);
                entityBlob.VideoFileType = cursor.getInt(indexOfVideoFileType);
                entityBlob.QuickShotVideoType = cursor.getInt(indexOfQuickShotVideoType);
                entityBlob.ShootPhotoMode = cursor.getInt(indexOfShootPhotoMode);
                entityBlob.PanoramaMode = cursor.getInt(indexOfPanoramaMode);
                if (cursor.isNull(indexOfVideoFrameRate)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = cursor.getInt(indexOfVideoFrameRate);
                }
                if (cursor.isNull(indexOfMediaEncodeType)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = cursor.getInt(indexOfMediaEncodeType);
                }
                // Type is read back from the row and so is 2 for every object in this list.
                entityBlob.Type = cursor.getInt(indexOfType);
                entityBlob.ParentId = cursor.getString(indexOfParentId);
                entityBlob.FileAlias = cursor.getString(indexOfFileAlias);
                entityBlob.Version = cursor.getInt(indexOfVersion);
                entityBlob.FileIndex = cursor.getLong(indexOfFileIndex);
                result.add(entityBlob);
            }
            // An empty list, not null, is returned when no row has Type 2.
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns the whole table with no filter or ORDER BY, building one EntityBlob per row in
    // memory, so the cost grows with the size of the table.
    public List<EntityBlob> getAll() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Blobs", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            int indexOfIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "Identifier");
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceName");
            int indexOfMediaType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaType");
            int indexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "Duration");
            int indexOfFileSize = CursorUtil.getColumnIndexOrThrow(cursor, "FileSize");
            int indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "FileName");
            int indexOfThumbnailName = CursorUtil.getColumnIndexOrThrow(cursor, "ThumbnailName");
            int indexOfPreviewName = CursorUtil.getColumnIndexOrThrow(cursor, "PreviewName");
            int indexOfFileState = CursorUtil.getColumnIndexOrThrow(cursor, "FileState");
            int indexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "Tag");
            int indexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "Flag");
            int indexOfCreationDate = CursorUtil.getColumnIndexOrThrow(cursor, "CreationDate");
            int indexOfOrientation = CursorUtil.getColumnIndexOrThrow(cursor, "Orientation");
            int indexOfResolution = CursorUtil.getColumnIndexOrThrow(cursor, "Resolution");
            int indexOfFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "FrameRate");
            int indexOfNeedExport = CursorUtil.getColumnIndexOrThrow(cursor, "NeedExport");
            int indexOfOriginalIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "OriginalIdentifier");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "Data");
            int indexOfLocalFlag = CursorUtil.getColumnIndexOrThrow(cursor, "LocalFlag");
            int indexOfVideoFileType = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFileType");
            int indexOfQuickShotVideoType = CursorUtil.getColumnIndexOrThrow(cursor, "QuickShotVideoType");
            int indexOfShootPhotoMode = CursorUtil.getColumnIndexOrThrow(cursor, "ShootPhotoMode");
            int indexOfPanoramaMode = CursorUtil.getColumnIndexOrThrow(cursor, "PanoramaMode");
            int indexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFrameRate");
            int indexOfMediaEncodeType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaEncodeType");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int indexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "ParentId");
            int indexOfFileAlias = CursorUtil.getColumnIndexOrThrow(cursor, "FileAlias");
            int indexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "Version");
            int indexOfFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileIndex");
            List<EntityBlob> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = cursor.getString(indexOfIdentifier);
                entityBlob.DeviceId = cursor.getString(indexOfDeviceId);
                entityBlob.DeviceName = cursor.getString(indexOfDeviceName);
                entityBlob.MediaType = cursor.getInt(indexOfMediaType);
                entityBlob.Duration = cursor.getDouble(indexOfDuration);
                entityBlob.FileSize = cursor.getLong(indexOfFileSize);
                entityBlob.FileName = cursor.getString(indexOfFileName);
                entityBlob.ThumbnailName = cursor.getString(indexOfThumbnailName);
                entityBlob.PreviewName = cursor.getString(indexOfPreviewName);
                entityBlob.FileState = cursor.getInt(indexOfFileState);
                entityBlob.Tag = cursor.getString(indexOfTag);
                entityBlob.Flag = cursor.getInt(indexOfFlag);
                entityBlob.CreationDate = cursor.getLong(indexOfCreationDate);
                entityBlob.Orientation = cursor.getInt(indexOfOrientation);
                entityBlob.Resolution = cursor.getInt(indexOfResolution);
                entityBlob.FrameRate = cursor.getInt(indexOfFrameRate);
                entityBlob.NeedExport = cursor.getInt(indexOfNeedExport);
                entityBlob.OriginalIdentifier = cursor.getString(indexOfOriginalIdentifier);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(cursor.getString(indexOfData));
                entityBlob.LocalFlag = cursor.getInt(indexOfLocalFlag);
                entityBlob.VideoFileType = cursor.getInt(indexOfVideoFileType);
                entityBlob.QuickShotVideoType = cursor.getInt(indexOfQuickShotVideoType);
                entityBlob.ShootPhotoMode = cursor.getInt(indexOfShootPhotoMode);
                entityBlob.PanoramaMode = cursor.getInt(indexOfPanoramaMode);
                if (cursor.isNull(indexOfVideoFrameRate)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = cursor.getInt(indexOfVideoFrameRate);
                }
                if (cursor.isNull(indexOfMediaEncodeType)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = cursor.getInt(indexOfMediaEncodeType);
                }
                entityBlob.Type = cursor.getInt(indexOfType);
                entityBlob.ParentId = cursor.getString(indexOfParentId);
                entityBlob.FileAlias = cursor.getString(indexOfFileAlias);
                entityBlob.Version = cursor.getInt(indexOfVersion);
                entityBlob.FileIndex = cursor.getLong(indexOfFileIndex);
                result.add(entityBlob);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns blobs rows that have a blobEntries row with the given BlobIdentifier and Type whose
    // State equals either state or otherState; passing the same value twice selects a single
    // state. Example: blobIdentifier "p", type 1, state 0, otherState 3 returns blobs linked by
    // entries ("p",1,0) or ("p",1,3) and skips one linked only by ("p",1,2).
    public List<EntityBlob> getEntries(String blobIdentifier, int type, int state, int otherState) {
        // Only blobs.* is selected, so the result carries the blobs columns alone and
        // blobEntries.Type does not collide with blobs.Type; the four placeholders match the count
        // of 4 passed here.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT blobs.* FROM blobs INNER JOIN blobEntries ON blobs.Identifier = blobEntries.Identifier WHERE blobEntries.BlobIdentifier = ?  AND blobEntries.Type = ? AND (blobEntries.State = ?  OR blobEntries.State = ?)", 4);
        // A null blobIdentifier binds NULL, which no BlobIdentifier equals, so the result is an
        // empty list.
        if (blobIdentifier == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, blobIdentifier);
        }
        // type, state and otherState are bound in the order their placeholders appear: the entry
        // type first, then the two accepted states.
        statement.bindLong(2, type);
        statement.bindLong(3, state);
        statement.bindLong(4, otherState);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            // Lookups by name work exactly as in the single-table reads because the joined result
            // exposes only the blobs columns.
            int indexOfIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "Identifier");
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceName");
            int indexOfMediaType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaType");
            int indexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "Duration");
            int indexOfFileSize = CursorUtil.getColumnIndexOrThrow(cursor, "FileSize");
            int indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "FileName");
            int indexOfThumbnailName = CursorUtil.getColumnIndexOrThrow(cursor, "ThumbnailName");
            int indexOfPreviewName = CursorUtil.getColumnIndexOrThrow(cursor, "PreviewName");
            int indexOfFileState = CursorUtil.getColumnIndexOrThrow(cursor, "FileState");
            int indexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "Tag");
            int indexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "Flag");
            int indexOfCreationDate = CursorUtil.getColumnIndexOrThrow(cursor, "CreationDate");
            int indexOfOrientation = CursorUtil.getColumnIndexOrThrow(cursor, "Orientation");
            int indexOfResolution = CursorUtil.getColumnIndexOrThrow(cursor, "Resolution");
            int indexOfFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "FrameRate");
            int indexOfNeedExport = CursorUtil.getColumnIndexOrThrow(cursor, "NeedExport");
            int indexOfOriginalIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "OriginalIdentifier");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "Data");
            int indexOfLocalFlag = CursorUtil.getColumnIndexOrThrow(cursor, "LocalFlag");
            int indexOfVideoFileType = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFileType");
            int indexOfQuickShotVideoType = CursorUtil.getColumnIndexOrThrow(cursor, "QuickShotVideoType");
            int indexOfShootPhotoMode = CursorUtil.getColumnIndexOrThrow(cursor, "ShootPhotoMode");
            int indexOfPanoramaMode = CursorUtil.getColumnIndexOrThrow(cursor, "PanoramaMode");
            int indexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "VideoFrameRate");
            int indexOfMediaEncodeType = CursorUtil.getColumnIndexOrThrow(cursor, "MediaEncodeType");
            // This is the blobs Type column, not the blobEntries Type filtered on above, because
            // only blobs columns are in the result.
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int indexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "ParentId");
            int indexOfFileAlias = CursorUtil.getColumnIndexOrThrow(cursor, "FileAlias");
            int indexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "Version");
            int indexOfFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileIndex");
            List<EntityBlob> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = cursor.getString(indexOfIdentifier);
                entityBlob.DeviceId = cursor.getString(indexOfDeviceId);
                entityBlob.DeviceName = cursor.getString(indexOfDeviceName);
                entityBlob.MediaType = cursor.getInt(indexOfMediaType);
                entityBlob.Duration = cursor.getDouble(indexOfDuration);
                entityBlob.FileSize = cursor.getLong(indexOfFileSize);
                entityBlob.FileName = cursor.getString(indexOfFileName);
                entityBlob.ThumbnailName = cursor.getString(indexOfThumbnailName);
                entityBlob.PreviewName = cursor.getString(indexOfPreviewName);
                entityBlob.FileState = cursor.getInt(indexOfFileState);
                entityBlob.Tag = cursor.getString(indexOfTag);
                entityBlob.Flag = cursor.getInt(indexOfFlag);
                entityBlob.CreationDate = cursor.getLong(indexOfCreationDate);
                entityBlob.Orientation = cursor.getInt(indexOfOrientation);
                entityBlob.Resolution = cursor.getInt(indexOfResolution);
                entityBlob.FrameRate = cursor.getInt(indexOfFrameRate);
                entityBlob.NeedExport = cursor.getInt(indexOfNeedExport);
                entityBlob.OriginalIdentifier = cursor.getString(indexOfOriginalIdentifier);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(cursor.getString(indexOfData));
                entityBlob.LocalFlag = cursor.getInt(indexOfLocalFlag);
                entityBlob.VideoFileType = cursor.getInt(indexOfVideoFileType);
                entityBlob.QuickShotVideoType = cursor.getInt(indexOfQuickShotVideoType);
                entityBlob.ShootPhotoMode = cursor.getInt(indexOfShootPhotoMode);
                entityBlob.PanoramaMode = cursor.getInt(indexOfPanoramaMode);
                if (cursor.isNull(indexOfVideoFrameRate)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = cursor.getInt(indexOfVideoFrameRate);
                }
                if (cursor.isNull(indexOfMediaEncodeType)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = cursor.getInt(indexOfMediaEncodeType);
                }
                entityBlob.Type = cursor.getInt(indexOfType);
                entityBlob.ParentId = cursor.getString(indexOfParentId);
                entityBlob.FileAlias = cursor.getString(indexOfFileAlias);
                entityBlob.Version = cursor.getInt(indexOfVersion);
                entityBlob.FileIndex = cursor.getLong(indexOfFileIndex);
                // An inner join yields one row per matching entry, so a blob linked by two
                // matching entries, one in state and one in otherState, is added twice as two
                // separate objects.
                result.add(entityBlob);
            }
            // Rows come back in no guaranteed order, as the query has no ORDER BY; an empty list
            // means no matching entries were found.
            return result;
        } finally {
            // Closing and releasing happen even if a lookup or conversion throws, in the same way
            // as in the other read methods.
            cursor.close();
            statement.release();
        }
    }
}
