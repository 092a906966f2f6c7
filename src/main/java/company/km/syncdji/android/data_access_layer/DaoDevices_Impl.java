package company.km.syncdji.android.data_access_layer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation", "NullableProblems"})
public final class DaoDevices_Impl implements DaoDevices {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EntityDevice> __insertionAdapterOfEntityDevice;

    public DaoDevices_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfEntityDevice = new EntityInsertionAdapter<EntityDevice>(roomDatabase) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `devices` (`DeviceId`,`Model`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityDevice entityDevice) {
                if (entityDevice.DeviceId == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, entityDevice.DeviceId);
                }
                if (entityDevice.Model == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, entityDevice.Model);
                }
            }
        };
    }

    public void insert(EntityDevice device) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEntityDevice.insert(device);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public EntityDevice getById(String deviceId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM devices WHERE DeviceId = ?", 1);
        if (deviceId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, deviceId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "Model");
            EntityDevice entityDevice = null;
            if (query.moveToFirst()) {
                entityDevice = new EntityDevice();
                entityDevice.DeviceId = query.getString(columnIndexOrThrow);
                entityDevice.Model = query.getString(columnIndexOrThrow2);
            }
            return entityDevice;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public List<EntityDevice> getAll() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM devices", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "DeviceId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "Model");
            ArrayList<EntityDevice> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                EntityDevice entityDevice = new EntityDevice();
                entityDevice.DeviceId = query.getString(columnIndexOrThrow);
                entityDevice.Model = query.getString(columnIndexOrThrow2);
                arrayList.add(entityDevice);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
