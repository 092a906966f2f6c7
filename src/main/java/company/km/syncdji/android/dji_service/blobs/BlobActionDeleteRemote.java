/*
 * Deletes a blob's file from the drone through the media manager and waits up to 60 seconds for
 * the result. Then it drops the record of a blob with no library copy; a library copy keeps its
 * record. Every failure is thrown, so the record stays when the drone delete fails.
 */
package company.km.syncdji.android.dji_service.blobs;

import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Flag 4: deletes the blob's file from the drone; a blob not in the library is removed.
 */
class BlobActionDeleteRemote extends BlobActionBase {
    /**
     * Seconds.
     */
    private static final long DELETE_TIMEOUT = 60;

    BlobActionDeleteRemote(IBlobOperationContext context, BlobOperation operation) {
        super(context, operation, 4);
    }

    @Override
    public void run() throws Exception {
        final DjiBlob blob = getOperation().getBlob();
        // Without a drone file there is nothing left to delete on the drone.
        final MediaFile file = getContext().getMediaFile(blob);
        if (file != null) {
            deleteFromDrone(file);
        }
        // Reached only when the drone delete succeeded or there was no drone file.
        if (!blob.isLocal()) {
            getContext().deleteBlob(blob);
        }
    }

    private void deleteFromDrone(MediaFile file) throws Exception {
        final MediaManager manager = getContext().getMediaManager();
        if (manager == null) {
            throw new IllegalStateException("No drone attached");
        }
        final CountDownLatch done = new CountDownLatch(1);
        // Atomic so that a message set on the callback thread is seen here after the latch opens.
        final AtomicReference<String> error = new AtomicReference<>();
        manager.deleteFiles(Collections.singletonList(file), new CommonCallbacks.CompletionCallbackWithTwoParam<List<MediaFile>, DJICameraError>() {
            @Override
            public void onSuccess(List<MediaFile> failed, DJICameraError failure) {
                // The files that could not be deleted come back in the first list.
                if (failed != null && !failed.isEmpty()) {
                    // A partial failure without an error object is still reported as a failure.
                    error.set(failure != null ? failure.getDescription() : "not deleted");
                }
                done.countDown();
            }

            @Override
            public void onFailure(DJIError failure) {
                error.set(failure.getDescription());
                done.countDown();
            }
        });
        // On timeout, a callback that arrives later is ignored.
        if (!done.await(DELETE_TIMEOUT, TimeUnit.SECONDS)) {
            throw new IOException("Drone delete timed out: " + file.getFileName());
        }
        if (error.get() != null) {
            throw new IOException("Drone delete failed: " + error.get());
        }
    }
}
