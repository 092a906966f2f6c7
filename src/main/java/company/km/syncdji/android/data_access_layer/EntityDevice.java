package company.km.syncdji.android.data_access_layer;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Table devices: a drone the app has seen. DeviceId is also the id of the drone's operation
 * storage.
 */
@Entity(tableName = "devices")
public class EntityDevice {
    @PrimaryKey
    @NonNull
    public String DeviceId;
    public String Model;

    public EntityDevice() {
    }
}
