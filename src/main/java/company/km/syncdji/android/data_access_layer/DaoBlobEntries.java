/*
 * Room interface for the blobEntries table. Insert replaces any row that conflicts with a new one,
 * and setState changes the state of many entries in one statement.
 */
package company.km.syncdji.android.data_access_layer;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Table blobEntries, the entries (frames) of hyperlapses.
 */
@Dao
public interface DaoBlobEntries {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<EntityBlobEntry> entries);

    /**
     * Only rows of one blob and one type whose identifier is in the list are changed; all other
     * rows keep their state.
     */
    @Query("UPDATE blobEntries SET State = :state WHERE BlobIdentifier = :blobIdentifier AND Type = :type AND Identifier IN (:identifiers)")
    void setState(String blobIdentifier, int type, List<String> identifiers, int state);
}
