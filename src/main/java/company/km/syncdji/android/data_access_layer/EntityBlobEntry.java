package company.km.syncdji.android.data_access_layer;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Table blobEntries: links a hyperlapse (BlobIdentifier) to one of its entry blobs (Identifier),
 * with the entry kind and its state.
 */
@Entity(tableName = "blobEntries", primaryKeys = {"BlobIdentifier", "Identifier"})
public class EntityBlobEntry {
    /** Entry kind of a hyperlapse frame (the type SBS.trimHyperlapse disables). */
    public static final int TYPE_FRAME = 1;
    public static final int STATE_ACTIVE = 0;
    /** A trimmed entry; DaoBlobs.getEntries no longer returns it for the active states. */
    public static final int STATE_DISABLED = 1;

    @NonNull
    public String BlobIdentifier;
    @NonNull
    public String Identifier;
    public int Type;
    public int State;

    public EntityBlobEntry() {
    }
}
