/*
 * Implements DaoDevices on a RoomDatabase with hand-bound statements. Inserts go through an
 * insertion adapter inside a transaction. Reads take a pooled RoomSQLiteQuery, run it through
 * DBUtil.query, and map the DeviceId and Model columns into new EntityDevice objects. The cursor
 * is closed and the query released in a finally block.
 */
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
                // OR REPLACE swaps out a conflicting row instead of failing, so inserting a device
                // whose key already exists overwrites that row.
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
        // Room throws here if this is called inside a suspending transaction, which keeps blocking
        // and suspending transactions apart.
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
        // The second argument is the number of bind arguments. The query comes from a shared pool
        // and must be released when done.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM devices WHERE DeviceId = ?", 1);
        if (deviceId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, deviceId);
        }
        this.__db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal is passed.
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            // Throws when the column is missing, so a schema mismatch fails at once instead of
            // reading the wrong index.
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfModel = CursorUtil.getColumnIndexOrThrow(cursor, "Model");
            EntityDevice entityDevice = null;
            // Only the first row is read; when nothing matches, the method returns null.
            if (cursor.moveToFirst()) {
                entityDevice = new EntityDevice();
                entityDevice.DeviceId = cursor.getString(indexOfDeviceId);
                entityDevice.Model = cursor.getString(indexOfModel);
            }
            return entityDevice;
        } finally {
            // Runs even when mapping throws, so on every path the cursor is closed and the query
            // goes back to the pool.
            cursor.close();
            statement.release();
        }
    }

    public List<EntityDevice> getAll() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM devices", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            int indexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceId");
            int indexOfModel = CursorUtil.getColumnIndexOrThrow(cursor, "Model");
            // The list is sized to the row count so it does not grow while filling. Zero rows give
            // an empty list, never null.
            ArrayList<EntityDevice> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EntityDevice entityDevice = new EntityDevice();
                entityDevice.DeviceId = cursor.getString(indexOfDeviceId);
                entityDevice.Model = cursor.getString(indexOfModel);
                result.add(entityDevice);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
