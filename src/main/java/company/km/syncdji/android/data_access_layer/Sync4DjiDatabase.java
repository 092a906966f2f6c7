package company.km.syncdji.android.data_access_layer;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app database. Room's annotation processor does not run over it (it would generate a second
 * DaoBlobs_Impl), so Sync4DjiDatabase_Impl and the DAO implementations are kept by hand; a schema
 * change must be made there too.
 */
@Database(entities = {EntityBlob.class, EntityBlobEntry.class, EntityDevice.class, EntityOperation.class}, version = 1, exportSchema = false)
public abstract class Sync4DjiDatabase extends RoomDatabase {
    public static final String NAME = "sync4dji.db";

    public abstract DaoBlobs blobs();

    public abstract DaoBlobEntries blobEntries();

    public abstract DaoDevices devices();

    public abstract DaoOperations operations();
}
