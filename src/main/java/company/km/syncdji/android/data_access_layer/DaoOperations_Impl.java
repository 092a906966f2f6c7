/*
 * Implements DaoOperations on a RoomDatabase with three prepared adapters: one inserts, one
 * deletes by Identifier, and one rewrites the full row by Identifier. Insert and update share
 * bindEntity, so the column order in their SQL and in bindEntity must stay the same. Data passes
 * through OperationDataTypeConverter both when written and when read. Each write method asserts
 * that no suspending transaction is open, then runs between begin, setTransactionSuccessful and
 * end, so a failure rolls the change back.
 */
package company.km.syncdji.android.data_access_layer;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation", "NullableProblems"})
public final class DaoOperations_Impl implements DaoOperations {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EntityOperation> __insertionAdapterOfEntityOperation;
    private final EntityDeletionOrUpdateAdapter<EntityOperation> __deletionAdapterOfEntityOperation;
    private final EntityDeletionOrUpdateAdapter<EntityOperation> __updateAdapterOfEntityOperation;

    public DaoOperations_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfEntityOperation = new EntityInsertionAdapter<EntityOperation>(roomDatabase) {
            public String createQuery() {
                // OR ABORT: a second row with a conflicting key makes Room throw, and the insert
                // transaction then ends without success.
                return "INSERT OR ABORT INTO `operations` (`Identifier`,`Action`,`GroupId`,`CompletedAction`,`Priority`,`ParentId`,`BlobId`,`CreationDate`,`Data`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityOperation entityOperation) {
                bindEntity(supportSQLiteStatement, entityOperation);
            }
        };
        this.__deletionAdapterOfEntityOperation = new EntityDeletionOrUpdateAdapter<EntityOperation>(roomDatabase) {
            public String createQuery() {
                // Only the Identifier is bound, so a row is deleted by that value alone, whatever
                // the other fields hold.
                return "DELETE FROM `operations` WHERE `Identifier` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityOperation entityOperation) {
                if (entityOperation.Identifier == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, entityOperation.Identifier);
                }
            }
        };
        this.__updateAdapterOfEntityOperation = new EntityDeletionOrUpdateAdapter<EntityOperation>(roomDatabase) {
            public String createQuery() {
                // The nine SET placeholders are filled by bindEntity, and the tenth, in the WHERE
                // clause, is the identifier. The same value both finds the row and sets its
                // Identifier, so update cannot change an operation's Identifier.
                return "UPDATE OR ABORT `operations` SET `Identifier` = ?,`Action` = ?,`GroupId` = ?,`CompletedAction` = ?,`Priority` = ?,`ParentId` = ?,`BlobId` = ?,`CreationDate` = ?,`Data` = ? WHERE `Identifier` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, EntityOperation entityOperation) {
                bindEntity(supportSQLiteStatement, entityOperation);
                if (entityOperation.Identifier == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, entityOperation.Identifier);
                }
            }
        };
    }

    /** Binds the 9 columns in table order, as insert and update share them. */
    private static void bindEntity(SupportSQLiteStatement supportSQLiteStatement, EntityOperation entityOperation) {
        // A null string is bound as SQL NULL rather than skipped, so each index from 1 to 9 stays
        // with its column.
        if (entityOperation.Identifier == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, entityOperation.Identifier);
        }
        supportSQLiteStatement.bindLong(2, entityOperation.Action);
        if (entityOperation.GroupId == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, entityOperation.GroupId);
        }
        supportSQLiteStatement.bindLong(4, entityOperation.CompletedAction);
        supportSQLiteStatement.bindLong(5, entityOperation.Priority);
        if (entityOperation.ParentId == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, entityOperation.ParentId);
        }
        if (entityOperation.BlobId == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, entityOperation.BlobId);
        }
        supportSQLiteStatement.bindLong(8, entityOperation.CreationDate);
        // A null result from the converter binds NULL. getByParentId turns the stored text back
        // into Data through the same converter.
        String operationDataToString = OperationDataTypeConverter.operationDataToString(entityOperation.Data);
        if (operationDataToString == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, operationDataToString);
        }
    }

    public void insert(EntityOperation entity) {
        this.__db.assertNotSuspendingTransaction();
        // Insert, delete and update each wrap one adapter call in a transaction. The success mark
        // is set only if the call returns, so when a conflict throws, endTransaction rolls the
        // change back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEntityOperation.insert(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void delete(EntityOperation entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfEntityOperation.handle(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void delete(List<EntityOperation> entities) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete statement once for each entity inside this one
            // transaction, so the list is removed all or nothing.
            this.__deletionAdapterOfEntityOperation.handleMultiple(entities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void update(EntityOperation entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfEntityOperation.handle(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void update(List<EntityOperation> entities) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The same holds for updates: if any entity hits an abort conflict, none of the list's
            // updates are kept.
            this.__updateAdapterOfEntityOperation.handleMultiple(entities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public List<EntityOperation> getByParentId(String parentId) {
        // One bind argument is for the ParentId. A null parentId binds NULL, and in SQL ParentId =
        // NULL matches no row, so the result is empty.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM operations WHERE ParentId = ?", 1);
        if (parentId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, parentId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            // Column indices are looked up by name once, before the loop, and the lookup throws if
            // a column is missing.
            int indexOfIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "Identifier");
            int indexOfAction = CursorUtil.getColumnIndexOrThrow(cursor, "Action");
            int indexOfGroupId = CursorUtil.getColumnIndexOrThrow(cursor, "GroupId");
            int indexOfCompletedAction = CursorUtil.getColumnIndexOrThrow(cursor, "CompletedAction");
            int indexOfPriority = CursorUtil.getColumnIndexOrThrow(cursor, "Priority");
            int indexOfParentId = CursorUtil.getColumnIndexOrThrow(cursor, "ParentId");
            int indexOfBlobId = CursorUtil.getColumnIndexOrThrow(cursor, "BlobId");
            int indexOfCreationDate = CursorUtil.getColumnIndexOrThrow(cursor, "CreationDate");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "Data");
            // The result is a new ArrayList sized to the row count; when nothing matches it is an
            // empty list, not null.
            ArrayList<EntityOperation> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EntityOperation entityOperation = new EntityOperation();
                // getString gives null for a NULL column, so nullable string fields come back as
                // null.
                entityOperation.Identifier = cursor.getString(indexOfIdentifier);
                entityOperation.Action = cursor.getInt(indexOfAction);
                entityOperation.GroupId = cursor.getString(indexOfGroupId);
                entityOperation.CompletedAction = cursor.getInt(indexOfCompletedAction);
                entityOperation.Priority = cursor.getInt(indexOfPriority);
                entityOperation.ParentId = cursor.getString(indexOfParentId);
                entityOperation.BlobId = cursor.getString(indexOfBlobId);
                entityOperation.CreationDate = cursor.getLong(indexOfCreationDate);
                // The stored JSON text goes back through the same converter that bindEntity used
                // to write it.
                entityOperation.Data = OperationDataTypeConverter.stringToOperationData(cursor.getString(indexOfData));
                result.add(entityOperation);
            }
            return result;
        } finally {
            // Runs on every path, closing the cursor and returning the query to the pool.
            cursor.close();
            statement.release();
        }
    }
}
