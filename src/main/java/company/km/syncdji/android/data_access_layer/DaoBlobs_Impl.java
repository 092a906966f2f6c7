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

@SuppressWarnings({"deprecation", "NullableProblems"})
public final class DaoBlobs_Impl implements DaoBlobs {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EntityBlob> __insertionAdapterOfEntityBlob;
    private final EntityDeletionOrUpdateAdapter<EntityBlob> __deletionAdapterOfEntityBlob;
    private final EntityDeletionOrUpdateAdapter<EntityBlob> __updateAdapterOfEntityBlob;

    public DaoBlobs_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfEntityBlob = new EntityInsertionAdapter<EntityBlob>(roomDatabase) {
            public String createQuery() {
                return "INSERT OR ABORT INTO `blobs` (`Identifier`,`DeviceId`,`DeviceName`,`MediaType`,`Duration`,`FileSize`,`FileName`,`ThumbnailName`,`PreviewName`,`FileState`,`Tag`,`Flag`,`CreationDate`,`Orientation`,`Resolution`,`FrameRate`,`NeedExport`,`OriginalIdentifier`,`Data`,`LocalFlag`,`VideoFileType`,`QuickShotVideoType`,`ShootPhotoMode`,`PanoramaMode`,`VideoFrameRate`,`MediaEncodeType`,`Type`,`ParentId`,`FileAlias`,`Version`,`FileIndex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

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
            }
        };
        this.__deletionAdapterOfEntityBlob = new EntityDeletionOrUpdateAdapter<EntityBlob>(roomDatabase) {
            public String createQuery() {
                return "DELETE FROM `blobs` WHERE `Identifier` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityBlob entityBlob) {
                if (entityBlob.Identifier == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, entityBlob.Identifier);
                }
            }
        };
        this.__updateAdapterOfEntityBlob = new EntityDeletionOrUpdateAdapter<EntityBlob>(roomDatabase) {
            public String createQuery() {
                return "UPDATE OR ABORT `blobs` SET `Identifier` = ?,`DeviceId` = ?,`DeviceName` = ?,`MediaType` = ?,`Duration` = ?,`FileSize` = ?,`FileName` = ?,`ThumbnailName` = ?,`PreviewName` = ?,`FileState` = ?,`Tag` = ?,`Flag` = ?,`CreationDate` = ?,`Orientation` = ?,`Resolution` = ?,`FrameRate` = ?,`NeedExport` = ?,`OriginalIdentifier` = ?,`Data` = ?,`LocalFlag` = ?,`VideoFileType` = ?,`QuickShotVideoType` = ?,`ShootPhotoMode` = ?,`PanoramaMode` = ?,`VideoFrameRate` = ?,`MediaEncodeType` = ?,`Type` = ?,`ParentId` = ?,`FileAlias` = ?,`Version` = ?,`FileIndex` = ? WHERE `Identifier` = ?";
            }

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
                if (entityBlob.Identifier == null) {
                    supportSQLiteStatement.bindNull(32);
                } else {
                    supportSQLiteStatement.bindString(32, entityBlob.Identifier);
                }
            }
        };
    }

    public void insert(EntityBlob entityBlob) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEntityBlob.insert(entityBlob);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void insert(List<EntityBlob> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEntityBlob.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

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

    public EntityBlob getById(String identifier) {
        EntityBlob entityBlob;
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE Identifier = ?", 1);
        if (identifier == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, identifier);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "Identifier");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "DeviceName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "MediaType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "FileSize");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "FileName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "ThumbnailName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "PreviewName");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "FileState");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Tag");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "Flag");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "CreationDate");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "Orientation");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "Resolution");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FrameRate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "NeedExport");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "OriginalIdentifier");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "Data");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "LocalFlag");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "VideoFileType");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "QuickShotVideoType");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "ShootPhotoMode");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "PanoramaMode");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "VideoFrameRate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "MediaEncodeType");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "ParentId");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "FileAlias");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "Version");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "FileIndex");
            if (query.moveToFirst()) {
                EntityBlob result = new EntityBlob();
                result.Identifier = query.getString(columnIndexOrThrow);
                result.DeviceId = query.getString(columnIndexOrThrow2);
                result.DeviceName = query.getString(columnIndexOrThrow3);
                result.MediaType = query.getInt(columnIndexOrThrow4);
                result.Duration = query.getDouble(columnIndexOrThrow5);
                result.FileSize = query.getLong(columnIndexOrThrow6);
                result.FileName = query.getString(columnIndexOrThrow7);
                result.ThumbnailName = query.getString(columnIndexOrThrow8);
                result.PreviewName = query.getString(columnIndexOrThrow9);
                result.FileState = query.getInt(columnIndexOrThrow10);
                result.Tag = query.getString(columnIndexOrThrow11);
                result.Flag = query.getInt(columnIndexOrThrow12);
                result.CreationDate = query.getLong(columnIndexOrThrow13);
                result.Orientation = query.getInt(columnIndexOrThrow14);
                result.Resolution = query.getInt(columnIndexOrThrow15);
                result.FrameRate = query.getInt(columnIndexOrThrow16);
                result.NeedExport = query.getInt(columnIndexOrThrow17);
                result.OriginalIdentifier = query.getString(columnIndexOrThrow18);
                result.Data = BlobDataTypeConverter.stringToBlobData(query.getString(columnIndexOrThrow19));
                result.LocalFlag = query.getInt(columnIndexOrThrow20);
                result.VideoFileType = query.getInt(columnIndexOrThrow21);
                result.QuickShotVideoType = query.getInt(columnIndexOrThrow22);
                result.ShootPhotoMode = query.getInt(columnIndexOrThrow23);
                result.PanoramaMode = query.getInt(columnIndexOrThrow24);
                if (query.isNull(columnIndexOrThrow25)) {
                    result.VideoFrameRate = null;
                } else {
                    result.VideoFrameRate = query.getInt(columnIndexOrThrow25);
                }
                if (query.isNull(columnIndexOrThrow26)) {
                    result.MediaEncodeType = null;
                } else {
                    result.MediaEncodeType = query.getInt(columnIndexOrThrow26);
                }
                result.Type = query.getInt(columnIndexOrThrow27);
                result.ParentId = query.getString(columnIndexOrThrow28);
                result.FileAlias = query.getString(columnIndexOrThrow29);
                result.Version = query.getInt(columnIndexOrThrow30);
                result.FileIndex = query.getLong(columnIndexOrThrow31);
                entityBlob = result;
            } else {
                entityBlob = null;
            }
            return entityBlob;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public List<EntityBlob> getByDeviceId(String deviceId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE DeviceId = ?", 1);
        if (deviceId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, deviceId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "Identifier");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "DeviceName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "MediaType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "FileSize");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "FileName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "ThumbnailName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "PreviewName");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "FileState");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Tag");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "Flag");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "CreationDate");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "Orientation");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "Resolution");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FrameRate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "NeedExport");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "OriginalIdentifier");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "Data");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "LocalFlag");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "VideoFileType");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "QuickShotVideoType");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "ShootPhotoMode");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "PanoramaMode");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "VideoFrameRate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "MediaEncodeType");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "ParentId");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "FileAlias");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "Version");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "FileIndex");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = query.getString(columnIndexOrThrow);
                entityBlob.DeviceId = query.getString(columnIndexOrThrow2);
                entityBlob.DeviceName = query.getString(columnIndexOrThrow3);
                entityBlob.MediaType = query.getInt(columnIndexOrThrow4);
                entityBlob.Duration = query.getDouble(columnIndexOrThrow5);
                entityBlob.FileSize = query.getLong(columnIndexOrThrow6);
                entityBlob.FileName = query.getString(columnIndexOrThrow7);
                entityBlob.ThumbnailName = query.getString(columnIndexOrThrow8);
                entityBlob.PreviewName = query.getString(columnIndexOrThrow9);
                entityBlob.FileState = query.getInt(columnIndexOrThrow10);
                entityBlob.Tag = query.getString(columnIndexOrThrow11);
                entityBlob.Flag = query.getInt(columnIndexOrThrow12);
                entityBlob.CreationDate = query.getLong(columnIndexOrThrow13);
                entityBlob.Orientation = query.getInt(columnIndexOrThrow14);
                entityBlob.Resolution = query.getInt(columnIndexOrThrow15);
                entityBlob.FrameRate = query.getInt(columnIndexOrThrow16);
                entityBlob.NeedExport = query.getInt(columnIndexOrThrow17);
                entityBlob.OriginalIdentifier = query.getString(columnIndexOrThrow18);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(query.getString(columnIndexOrThrow19));
                entityBlob.LocalFlag = query.getInt(columnIndexOrThrow20);
                entityBlob.VideoFileType = query.getInt(columnIndexOrThrow21);
                entityBlob.QuickShotVideoType = query.getInt(columnIndexOrThrow22);
                entityBlob.ShootPhotoMode = query.getInt(columnIndexOrThrow23);
                entityBlob.PanoramaMode = query.getInt(columnIndexOrThrow24);
                if (query.isNull(columnIndexOrThrow25)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = query.getInt(columnIndexOrThrow25);
                }
                if (query.isNull(columnIndexOrThrow26)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = query.getInt(columnIndexOrThrow26);
                }
                entityBlob.Type = query.getInt(columnIndexOrThrow27);
                entityBlob.ParentId = query.getString(columnIndexOrThrow28);
                entityBlob.FileAlias = query.getString(columnIndexOrThrow29);
                entityBlob.Version = query.getInt(columnIndexOrThrow30);
                entityBlob.FileIndex = query.getLong(columnIndexOrThrow31);
                arrayList.add(entityBlob);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public List<EntityBlob> getLocal() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE LocalFlag = 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "Identifier");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "DeviceName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "MediaType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "FileSize");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "FileName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "ThumbnailName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "PreviewName");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "FileState");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Tag");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "Flag");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "CreationDate");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "Orientation");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "Resolution");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FrameRate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "NeedExport");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "OriginalIdentifier");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "Data");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "LocalFlag");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "VideoFileType");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "QuickShotVideoType");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "ShootPhotoMode");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "PanoramaMode");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "VideoFrameRate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "MediaEncodeType");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "ParentId");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "FileAlias");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "Version");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "FileIndex");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = query.getString(columnIndexOrThrow);
                entityBlob.DeviceId = query.getString(columnIndexOrThrow2);
                entityBlob.DeviceName = query.getString(columnIndexOrThrow3);
                entityBlob.MediaType = query.getInt(columnIndexOrThrow4);
                entityBlob.Duration = query.getDouble(columnIndexOrThrow5);
                entityBlob.FileSize = query.getLong(columnIndexOrThrow6);
                entityBlob.FileName = query.getString(columnIndexOrThrow7);
                entityBlob.ThumbnailName = query.getString(columnIndexOrThrow8);
                entityBlob.PreviewName = query.getString(columnIndexOrThrow9);
                entityBlob.FileState = query.getInt(columnIndexOrThrow10);
                entityBlob.Tag = query.getString(columnIndexOrThrow11);
                entityBlob.Flag = query.getInt(columnIndexOrThrow12);
                entityBlob.CreationDate = query.getLong(columnIndexOrThrow13);
                entityBlob.Orientation = query.getInt(columnIndexOrThrow14);
                entityBlob.Resolution = query.getInt(columnIndexOrThrow15);
                entityBlob.FrameRate = query.getInt(columnIndexOrThrow16);
                entityBlob.NeedExport = query.getInt(columnIndexOrThrow17);
                entityBlob.OriginalIdentifier = query.getString(columnIndexOrThrow18);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(query.getString(columnIndexOrThrow19));
                entityBlob.LocalFlag = query.getInt(columnIndexOrThrow20);
                entityBlob.VideoFileType = query.getInt(columnIndexOrThrow21);
                entityBlob.QuickShotVideoType = query.getInt(columnIndexOrThrow22);
                entityBlob.ShootPhotoMode = query.getInt(columnIndexOrThrow23);
                entityBlob.PanoramaMode = query.getInt(columnIndexOrThrow24);
                if (query.isNull(columnIndexOrThrow25)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = query.getInt(columnIndexOrThrow25);
                }
                if (query.isNull(columnIndexOrThrow26)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = query.getInt(columnIndexOrThrow26);
                }
                entityBlob.Type = query.getInt(columnIndexOrThrow27);
                entityBlob.ParentId = query.getString(columnIndexOrThrow28);
                entityBlob.FileAlias = query.getString(columnIndexOrThrow29);
                entityBlob.Version = query.getInt(columnIndexOrThrow30);
                entityBlob.FileIndex = query.getLong(columnIndexOrThrow31);
                arrayList.add(entityBlob);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public List<EntityBlob> getTimeLapses() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Blobs WHERE Type = 2", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "Identifier");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "DeviceName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "MediaType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "FileSize");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "FileName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "ThumbnailName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "PreviewName");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "FileState");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Tag");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "Flag");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "CreationDate");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "Orientation");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "Resolution");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FrameRate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "NeedExport");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "OriginalIdentifier");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "Data");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "LocalFlag");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "VideoFileType");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "QuickShotVideoType");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "ShootPhotoMode");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "PanoramaMode");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "VideoFrameRate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "MediaEncodeType");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "ParentId");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "FileAlias");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "Version");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "FileIndex");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = query.getString(columnIndexOrThrow);
                entityBlob.DeviceId = query.getString(columnIndexOrThrow2);
                entityBlob.DeviceName = query.getString(columnIndexOrThrow3);
                entityBlob.MediaType = query.getInt(columnIndexOrThrow4);
                entityBlob.Duration = query.getDouble(columnIndexOrThrow5);
                entityBlob.FileSize = query.getLong(columnIndexOrThrow6);
                entityBlob.FileName = query.getString(columnIndexOrThrow7);
                entityBlob.ThumbnailName = query.getString(columnIndexOrThrow8);
                entityBlob.PreviewName = query.getString(columnIndexOrThrow9);
                entityBlob.FileState = query.getInt(columnIndexOrThrow10);
                entityBlob.Tag = query.getString(columnIndexOrThrow11);
                entityBlob.Flag = query.getInt(columnIndexOrThrow12);
                entityBlob.CreationDate = query.getLong(columnIndexOrThrow13);
                entityBlob.Orientation = query.getInt(columnIndexOrThrow14);
                entityBlob.Resolution = query.getInt(columnIndexOrThrow15);
                entityBlob.FrameRate = query.getInt(columnIndexOrThrow16);
                entityBlob.NeedExport = query.getInt(columnIndexOrThrow17);
                entityBlob.OriginalIdentifier = query.getString(columnIndexOrThrow18);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(query.getString(columnIndexOrThrow19));
                entityBlob.LocalFlag = query.getInt(columnIndexOrThrow20);
                entityBlob.VideoFileType = query.getInt(columnIndexOrThrow21);
                entityBlob.QuickShotVideoType = query.getInt(columnIndexOrThrow22);
                entityBlob.ShootPhotoMode = query.getInt(columnIndexOrThrow23);
                entityBlob.PanoramaMode = query.getInt(columnIndexOrThrow24);
                if (query.isNull(columnIndexOrThrow25)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = query.getInt(columnIndexOrThrow25);
                }
                if (query.isNull(columnIndexOrThrow26)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = query.getInt(columnIndexOrThrow26);
                }
                entityBlob.Type = query.getInt(columnIndexOrThrow27);
                entityBlob.ParentId = query.getString(columnIndexOrThrow28);
                entityBlob.FileAlias = query.getString(columnIndexOrThrow29);
                entityBlob.Version = query.getInt(columnIndexOrThrow30);
                entityBlob.FileIndex = query.getLong(columnIndexOrThrow31);
                arrayList.add(entityBlob);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public List<EntityBlob> getAll() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Blobs", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "Identifier");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "DeviceName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "MediaType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "FileSize");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "FileName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "ThumbnailName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "PreviewName");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "FileState");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Tag");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "Flag");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "CreationDate");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "Orientation");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "Resolution");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FrameRate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "NeedExport");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "OriginalIdentifier");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "Data");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "LocalFlag");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "VideoFileType");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "QuickShotVideoType");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "ShootPhotoMode");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "PanoramaMode");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "VideoFrameRate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "MediaEncodeType");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "ParentId");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "FileAlias");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "Version");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "FileIndex");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = query.getString(columnIndexOrThrow);
                entityBlob.DeviceId = query.getString(columnIndexOrThrow2);
                entityBlob.DeviceName = query.getString(columnIndexOrThrow3);
                entityBlob.MediaType = query.getInt(columnIndexOrThrow4);
                entityBlob.Duration = query.getDouble(columnIndexOrThrow5);
                entityBlob.FileSize = query.getLong(columnIndexOrThrow6);
                entityBlob.FileName = query.getString(columnIndexOrThrow7);
                entityBlob.ThumbnailName = query.getString(columnIndexOrThrow8);
                entityBlob.PreviewName = query.getString(columnIndexOrThrow9);
                entityBlob.FileState = query.getInt(columnIndexOrThrow10);
                entityBlob.Tag = query.getString(columnIndexOrThrow11);
                entityBlob.Flag = query.getInt(columnIndexOrThrow12);
                entityBlob.CreationDate = query.getLong(columnIndexOrThrow13);
                entityBlob.Orientation = query.getInt(columnIndexOrThrow14);
                entityBlob.Resolution = query.getInt(columnIndexOrThrow15);
                entityBlob.FrameRate = query.getInt(columnIndexOrThrow16);
                entityBlob.NeedExport = query.getInt(columnIndexOrThrow17);
                entityBlob.OriginalIdentifier = query.getString(columnIndexOrThrow18);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(query.getString(columnIndexOrThrow19));
                entityBlob.LocalFlag = query.getInt(columnIndexOrThrow20);
                entityBlob.VideoFileType = query.getInt(columnIndexOrThrow21);
                entityBlob.QuickShotVideoType = query.getInt(columnIndexOrThrow22);
                entityBlob.ShootPhotoMode = query.getInt(columnIndexOrThrow23);
                entityBlob.PanoramaMode = query.getInt(columnIndexOrThrow24);
                if (query.isNull(columnIndexOrThrow25)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = query.getInt(columnIndexOrThrow25);
                }
                if (query.isNull(columnIndexOrThrow26)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = query.getInt(columnIndexOrThrow26);
                }
                entityBlob.Type = query.getInt(columnIndexOrThrow27);
                entityBlob.ParentId = query.getString(columnIndexOrThrow28);
                entityBlob.FileAlias = query.getString(columnIndexOrThrow29);
                entityBlob.Version = query.getInt(columnIndexOrThrow30);
                entityBlob.FileIndex = query.getLong(columnIndexOrThrow31);
                arrayList.add(entityBlob);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public List<EntityBlob> getEntries(String blobIdentifier, int type, int state, int otherState) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT blobs.* FROM blobs INNER JOIN blobEntries ON blobs.Identifier = blobEntries.Identifier WHERE blobEntries.BlobIdentifier = ?  AND blobEntries.Type = ? AND (blobEntries.State = ?  OR blobEntries.State = ?)", 4);
        if (blobIdentifier == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, blobIdentifier);
        }
        acquire.bindLong(2, type);
        acquire.bindLong(3, state);
        acquire.bindLong(4, otherState);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "Identifier");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "DeviceName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "MediaType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "FileSize");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "FileName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "ThumbnailName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "PreviewName");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "FileState");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Tag");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "Flag");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "CreationDate");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "Orientation");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "Resolution");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FrameRate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "NeedExport");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "OriginalIdentifier");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "Data");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "LocalFlag");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "VideoFileType");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "QuickShotVideoType");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "ShootPhotoMode");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "PanoramaMode");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "VideoFrameRate");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "MediaEncodeType");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "ParentId");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "FileAlias");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "Version");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "FileIndex");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                EntityBlob entityBlob = new EntityBlob();
                entityBlob.Identifier = query.getString(columnIndexOrThrow);
                entityBlob.DeviceId = query.getString(columnIndexOrThrow2);
                entityBlob.DeviceName = query.getString(columnIndexOrThrow3);
                entityBlob.MediaType = query.getInt(columnIndexOrThrow4);
                entityBlob.Duration = query.getDouble(columnIndexOrThrow5);
                entityBlob.FileSize = query.getLong(columnIndexOrThrow6);
                entityBlob.FileName = query.getString(columnIndexOrThrow7);
                entityBlob.ThumbnailName = query.getString(columnIndexOrThrow8);
                entityBlob.PreviewName = query.getString(columnIndexOrThrow9);
                entityBlob.FileState = query.getInt(columnIndexOrThrow10);
                entityBlob.Tag = query.getString(columnIndexOrThrow11);
                entityBlob.Flag = query.getInt(columnIndexOrThrow12);
                entityBlob.CreationDate = query.getLong(columnIndexOrThrow13);
                entityBlob.Orientation = query.getInt(columnIndexOrThrow14);
                entityBlob.Resolution = query.getInt(columnIndexOrThrow15);
                entityBlob.FrameRate = query.getInt(columnIndexOrThrow16);
                entityBlob.NeedExport = query.getInt(columnIndexOrThrow17);
                entityBlob.OriginalIdentifier = query.getString(columnIndexOrThrow18);
                entityBlob.Data = BlobDataTypeConverter.stringToBlobData(query.getString(columnIndexOrThrow19));
                entityBlob.LocalFlag = query.getInt(columnIndexOrThrow20);
                entityBlob.VideoFileType = query.getInt(columnIndexOrThrow21);
                entityBlob.QuickShotVideoType = query.getInt(columnIndexOrThrow22);
                entityBlob.ShootPhotoMode = query.getInt(columnIndexOrThrow23);
                entityBlob.PanoramaMode = query.getInt(columnIndexOrThrow24);
                if (query.isNull(columnIndexOrThrow25)) {
                    entityBlob.VideoFrameRate = null;
                } else {
                    entityBlob.VideoFrameRate = query.getInt(columnIndexOrThrow25);
                }
                if (query.isNull(columnIndexOrThrow26)) {
                    entityBlob.MediaEncodeType = null;
                } else {
                    entityBlob.MediaEncodeType = query.getInt(columnIndexOrThrow26);
                }
                entityBlob.Type = query.getInt(columnIndexOrThrow27);
                entityBlob.ParentId = query.getString(columnIndexOrThrow28);
                entityBlob.FileAlias = query.getString(columnIndexOrThrow29);
                entityBlob.Version = query.getInt(columnIndexOrThrow30);
                entityBlob.FileIndex = query.getLong(columnIndexOrThrow31);
                arrayList.add(entityBlob);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
