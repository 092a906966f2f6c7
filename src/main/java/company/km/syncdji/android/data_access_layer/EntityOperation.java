package company.km.syncdji.android.data_access_layer;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

/**
 * Table operations: one persisted queued operation (action flags on one blob), restored into its
 * storage's queue on start.
 */
@Entity(tableName = "operations")
public class EntityOperation {
    @PrimaryKey
    @NonNull
    public String Identifier;
    public int Action;
    public String GroupId;
    /** The action flags already done. */
    public int CompletedAction;
    public int Priority;
    /** The storage id: "LocalOperationQueue" or a device id. */
    public String ParentId;
    public String BlobId;
    /** Set by Sync4DjiRepository.insertOperation when still 0; the restore order. */
    public long CreationDate;
    @TypeConverters(OperationDataTypeConverter.class)
    public EntityOperationData Data;

    public EntityOperation() {
    }

    public void setDataObject(EntityOperationData data) {
        Data = data;
    }
}
