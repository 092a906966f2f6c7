package company.km.syncdji.android.data_access_layer;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Collection;
import java.util.List;

/**
 * Table blobs. Implemented by the hand-kept DaoBlobs_Impl, so it declares exactly the methods that
 * class has.
 */
@Dao
public interface DaoBlobs {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(EntityBlob entity);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(List<EntityBlob> entities);

    @Delete
    void delete(EntityBlob entity);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(EntityBlob entity);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(Collection<EntityBlob> entities);

    /** Null when there is no such row. */
    @Query("SELECT * FROM Blobs WHERE Identifier = ?")
    EntityBlob getById(String identifier);

    @Query("SELECT * FROM Blobs WHERE DeviceId = ?")
    List<EntityBlob> getByDeviceId(String deviceId);

    @Query("SELECT * FROM Blobs WHERE LocalFlag = 1")
    List<EntityBlob> getLocal();

    @Query("SELECT * FROM Blobs WHERE Type = 2")
    List<EntityBlob> getTimeLapses();

    @Query("SELECT * FROM Blobs")
    List<EntityBlob> getAll();

    /** The entries (frames) of a hyperlapse of one kind whose state is either of the two. */
    @Query("SELECT blobs.* FROM blobs INNER JOIN blobEntries ON blobs.Identifier = blobEntries.Identifier WHERE blobEntries.BlobIdentifier = ?  AND blobEntries.Type = ? AND (blobEntries.State = ?  OR blobEntries.State = ?)")
    List<EntityBlob> getEntries(String blobIdentifier, int type, int state, int otherState);
}
