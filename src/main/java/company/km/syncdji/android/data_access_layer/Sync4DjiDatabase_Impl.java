/*
 * Backs Sync4DjiDatabase with the Room setup it needs. createOpenHelper creates the four tables
 * and the master table holding the identity hash when the file is new, and the open callback
 * registers the database with the invalidation tracker, which watches all four tables.
 * clearAllTables empties every table in one transaction and then compacts the file. Each DAO
 * accessor creates its implementation on the first call and returns that same instance afterwards.
 */
package company.km.syncdji.android.data_access_layer;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"deprecation", "NullableProblems"})
public final class Sync4DjiDatabase_Impl extends Sync4DjiDatabase {
    // Written into room_master_table when the tables are created and passed twice to
    // RoomOpenHelper, which compares it with the stored value when it opens the file and rejects a
    // mismatch, so it has to change whenever the schema does.
    private static final String IDENTITY_HASH = "5d1c2b0e7a3f4c9b8e6d1a2f3b4c5d6e";

    // Volatile so the unlocked fast path in the accessors below sees only a fully constructed DAO;
    // all four fields follow the same double-checked pattern.
    private volatile DaoBlobs _daoBlobs;
    private volatile DaoBlobEntries _daoBlobEntries;
    private volatile DaoDevices _daoDevices;
    private volatile DaoOperations _daoOperations;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version and matches the version in the @Database annotation.
        SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase db) {
                // Primitive entity fields map to NOT NULL columns and boxed or String fields to
                // nullable ones, which is why VideoFrameRate and MediaEncodeType are plain INTEGER
                // here.
                db.execSQL("CREATE TABLE IF NOT EXISTS `blobs` (`Identifier` TEXT NOT NULL, `DeviceId` TEXT, `DeviceName` TEXT, `MediaType` INTEGER NOT NULL, `Duration` REAL NOT NULL, `FileSize` INTEGER NOT NULL, `FileName` TEXT, `ThumbnailName` TEXT, `PreviewName` TEXT, `FileState` INTEGER NOT NULL, `Tag` TEXT, `Flag` INTEGER NOT NULL, `CreationDate` INTEGER NOT NULL, `Orientation` INTEGER NOT NULL, `Resolution` INTEGER NOT NULL, `FrameRate` INTEGER NOT NULL, `NeedExport` INTEGER NOT NULL, `OriginalIdentifier` TEXT, `Data` TEXT, `LocalFlag` INTEGER NOT NULL, `VideoFileType` INTEGER NOT NULL, `QuickShotVideoType` INTEGER NOT NULL, `ShootPhotoMode` INTEGER NOT NULL, `PanoramaMode` INTEGER NOT NULL, `VideoFrameRate` INTEGER, `MediaEncodeType` INTEGER, `Type` INTEGER NOT NULL, `ParentId` TEXT, `FileAlias` TEXT, `Version` INTEGER NOT NULL, `FileIndex` INTEGER NOT NULL, PRIMARY KEY(`Identifier`))");
                // The composite key stops the same hyperlapse and entry pair from being stored
                // twice.
                db.execSQL("CREATE TABLE IF NOT EXISTS `blobEntries` (`BlobIdentifier` TEXT NOT NULL, `Identifier` TEXT NOT NULL, `Type` INTEGER NOT NULL, `State` INTEGER NOT NULL, PRIMARY KEY(`BlobIdentifier`, `Identifier`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`DeviceId` TEXT NOT NULL, `Model` TEXT, PRIMARY KEY(`DeviceId`))");
                // Data holds the JSON written by OperationDataTypeConverter; CreationDate is NOT
                // NULL, so an unstamped operation is stored as 0.
                db.execSQL("CREATE TABLE IF NOT EXISTS `operations` (`Identifier` TEXT NOT NULL, `Action` INTEGER NOT NULL, `GroupId` TEXT, `CompletedAction` INTEGER NOT NULL, `Priority` INTEGER NOT NULL, `ParentId` TEXT, `BlobId` TEXT, `CreationDate` INTEGER NOT NULL, `Data` TEXT, PRIMARY KEY(`Identifier`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single hash row, even if creation runs
                // again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            // Drops only the four entity tables and leaves room_master_table in place, then lets
            // the registered callbacks react to the destructive migration.
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `blobs`");
                db.execSQL("DROP TABLE IF EXISTS `blobEntries`");
                db.execSQL("DROP TABLE IF EXISTS `devices`");
                db.execSQL("DROP TABLE IF EXISTS `operations`");
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            // Runs after createAllTables, so callbacks see the empty tables already in place.
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase db) {
                // The database must be stored and the tracker initialised before the callbacks
                // run, so a callback that queries sees a working database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        // The file named in the configuration is opened through whichever helper factory the
        // builder configured.
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // There are no FTS shadow tables and no views, so both maps stay empty and only the four
        // table names are tracked.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "blobs", "blobEntries", "devices", "operations");
    }

    public void clearAllTables() {
        // Throws on the main thread even though the repository allows main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four deletes commit together or not at all.
            super.beginTransaction();
            db.execSQL("DELETE FROM `blobs`");
            db.execSQL("DELETE FROM `blobEntries`");
            db.execSQL("DELETE FROM `devices`");
            db.execSQL("DELETE FROM `operations`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing the write-ahead log and then running VACUUM shrinks the file after the
            // deletes. VACUUM cannot run inside a transaction, so it is skipped when an outer
            // transaction is still open.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    // Double-checked creation: the lock is taken only while the field is still null, and the
    // second check stops two threads from building two instances. The other three accessors work
    // the same way.
    public DaoBlobs blobs() {
        if (_daoBlobs != null) {
            return _daoBlobs;
        }
        synchronized (this) {
            if (_daoBlobs == null) {
                _daoBlobs = new DaoBlobs_Impl(this);
            }
            return _daoBlobs;
        }
    }

    public DaoBlobEntries blobEntries() {
        if (_daoBlobEntries != null) {
            return _daoBlobEntries;
        }
        synchronized (this) {
            if (_daoBlobEntries == null) {
                _daoBlobEntries = new DaoBlobEntries_Impl(this);
            }
            return _daoBlobEntries;
        }
    }

    public DaoDevices devices() {
        if (_daoDevices != null) {
            return _daoDevices;
        }
        synchronized (this) {
            if (_daoDevices == null) {
                _daoDevices = new DaoDevices_Impl(this);
            }
            return _daoDevices;
        }
    }

    public DaoOperations operations() {
        if (_daoOperations != null) {
            return _daoOperations;
        }
        synchronized (this) {
            if (_daoOperations == null) {
                _daoOperations = new DaoOperations_Impl(this);
            }
            return _daoOperations;
        }
    }
}
