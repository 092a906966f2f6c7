/*
 * Room interface for the devices table. Insert overwrites an existing row that has the same key,
 * getById reads one device, and getAll reads every row.
 */
package company.km.syncdji.android.data_access_layer;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Table devices.
 */
@Dao
public interface DaoDevices {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(EntityDevice device);

    /** Null when there is no such row. */
    @Query("SELECT * FROM devices WHERE DeviceId = ?")
    EntityDevice getById(String deviceId);

    @Query("SELECT * FROM devices")
    List<EntityDevice> getAll();
}
