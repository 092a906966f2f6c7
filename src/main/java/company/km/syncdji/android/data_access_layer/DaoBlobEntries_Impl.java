/*
 * Implements DaoBlobEntries on a RoomDatabase. Insert goes through a prepared insertion adapter,
 * while setState builds its SQL at call time because the length of the IN list varies. Both writes
 * first assert that no suspending transaction is open, then run inside a transaction.
 */
package company.km.syncdji.android.data_access_layer;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings({"deprecation", "NullableProblems"})
public final class DaoBlobEntries_Impl implements DaoBlobEntries {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EntityBlobEntry> __insertionAdapterOfEntityBlobEntry;

    public DaoBlobEntries_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfEntityBlobEntry = new EntityInsertionAdapter<EntityBlobEntry>(roomDatabase) {
            public String createQuery() {
                // OR REPLACE means a conflicting row is deleted and the new one inserted, instead
                // of raising a conflict error.
                return "INSERT OR REPLACE INTO `blobEntries` (`BlobIdentifier`,`Identifier`,`Type`,`State`) VALUES (?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityBlobEntry entry) {
                // Null strings are bound as SQL NULL; Type and State are ints widened to long.
                if (entry.BlobIdentifier == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, entry.BlobIdentifier);
                }
                if (entry.Identifier == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, entry.Identifier);
                }
                supportSQLiteStatement.bindLong(3, entry.Type);
                supportSQLiteStatement.bindLong(4, entry.State);
            }
        };
    }

    public void insert(List<EntityBlobEntry> entries) {
        this.__db.assertNotSuspendingTransaction();
        // The whole list is written in one transaction. If any row fails, endTransaction runs
        // without the success mark, and no row of the batch is kept.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEntityBlobEntry.insert(entries);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void setState(String blobIdentifier, int type, List<String> identifiers, int state) {
        this.__db.assertNotSuspendingTransaction();
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("UPDATE blobEntries SET State = ? WHERE BlobIdentifier = ? AND Type = ? AND Identifier IN (");
        // One placeholder is added per identifier. With three identifiers the SQL ends in IN
        // (?,?,?), and those bind to 4, 5 and 6, after state at 1, blob id at 2 and type at 3.
        StringUtil.appendPlaceholders(builder, identifiers.size());
        builder.append(")");
        SupportSQLiteStatement statement = this.__db.compileStatement(builder.toString());
        statement.bindLong(1, state);
        if (blobIdentifier == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, blobIdentifier);
        }
        statement.bindLong(3, type);
        int index = 4;
        for (String identifier : identifiers) {
            if (identifier == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, identifier);
            }
            index++;
        }
        // The statement is compiled and bound before the transaction starts; only its execution is
        // wrapped.
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
