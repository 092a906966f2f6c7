/*
 * Read-only view of a device's download states, keyed by blob id; lookups never return null.
 */
package company.km.syncdji.android.dji_service.blobs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Download state of a device's blobs: which are waiting in its queue and which is running.
 */
public class ActiveOperations {
    public enum EProcessingStatus {
        NONE,
        WAITING,
        PROCESSING,
        SHARED
    }

    public static final ActiveOperations EMPTY = new ActiveOperations();

    private final Map<String, EProcessingStatus> _downloads;

    public ActiveOperations() {
        // Immutable empty map, shared through EMPTY.
        _downloads = Collections.emptyMap();
    }

    ActiveOperations(Map<String, EProcessingStatus> downloads) {
        // Copied, so later changes to the caller's map do not show here.
        _downloads = new HashMap<>(downloads);
    }

    public EProcessingStatus getDownloadStatus(IMediaBlob blob) {
        final EProcessingStatus status = blob == null ? null : _downloads.get(blob.getId());
        // A null blob or an unknown id reads as NONE.
        return status == null ? EProcessingStatus.NONE : status;
    }
}
