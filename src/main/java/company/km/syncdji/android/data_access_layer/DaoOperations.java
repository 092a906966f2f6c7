/*
 * Room interface for the operations table. Insert and update abort when a constraint conflicts.
 * Delete and update find rows by Identifier, and getByParentId returns every operation that shares
 * one ParentId.
 */
package company.km.syncdji.android.data_access_layer;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Table operations.
 */
@Dao
public interface DaoOperations {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(EntityOperation entity);

    @Delete
    void delete(EntityOperation entity);

    @Delete
    void delete(List<EntityOperation> entities);

    /**
     * The row is found by the entity's Identifier; if no stored row has that identifier, nothing
     * changes.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(EntityOperation entity);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(List<EntityOperation> entities);

    /** The operations of one storage, in insertion order, as a mutable list. */
    @Query("SELECT * FROM operations WHERE ParentId = ?")
    List<EntityOperation> getByParentId(String parentId);
}
