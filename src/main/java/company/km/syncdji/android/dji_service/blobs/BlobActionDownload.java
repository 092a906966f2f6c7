/*
 * Copies one drone file into the library. fetchFileData streams it into a .part file beside the
 * target, reporting progress and polling for a stop request. run then replaces any old target with
 * it and marks the blob local. The blob is updated only after the move succeeds, so a failed or
 * stopped download leaves it remote. Subclasses reuse fetchFileData under their own type flag.
 */
package company.km.syncdji.android.dji_service.blobs;

import org.apache.commons.io.FilenameUtils;

import company.km.syncdji.android.dji_service.extensions.ActionProgressStamp;
import company.km.syncdji.android.dji_service.storage.StorageUtil;

import dji.common.error.DJIError;
import dji.sdk.media.DownloadListener;
import dji.sdk.media.MediaFile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Flag 1: copies the drone file into the library folder and marks the blob as local.
 */
class BlobActionDownload extends BlobActionBase {
    /**
     * Milliseconds between checks for a stop request while the transfer runs.
     */
    private static final long STOP_CHECK_INTERVAL = 250;

    BlobActionDownload(IBlobOperationContext context, BlobOperation operation) {
        this(context, operation, 1);
    }

    /**
     * For the actions that fetch drone files for their own work (trim, hyperlapse).
     */
    BlobActionDownload(IBlobOperationContext context, BlobOperation operation, int type) {
        super(context, operation, type);
    }

    @Override
    public void run() throws Exception {
        final DjiBlob blob = getOperation().getBlob();
        if (blob.isLocal()) {
            // Already local: nothing is fetched and no progress is reported.
            return;
        }
        final MediaFile file = getContext().getMediaFile(blob);
        if (file == null) {
            throw new IllegalStateException("The drone file is not available: " + blob.getId());
        }
        final File target = StorageUtil.getDataFile(getContext().getContext(), blob.getFileIdentifier());
        final File fetched = fetchFileData(file, target);
        // An old file at the target is removed so the move can take its place.
        if (target.exists()) {
            target.delete();
        }
        if (!StorageUtil.moveFile(fetched, target)) {
            throw new IOException("Failed to move the download to " + target);
        }
        // Reached only after the move succeeded.
        blob.getEntity().LocalFlag = 1;
        getContext().updateBlob(blob);
    }

    /**
     * Fetches the drone file next to target under a partial name, so an interrupted transfer
     * never looks complete, and returns the written file. A stop request cancels the transfer.
     */
    File fetchFileData(MediaFile file, File target) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> result = new AtomicReference<>();
        final AtomicReference<DJIError> failure = new AtomicReference<>();
        // Start time for the rate sent with each progress report.
        final long start = System.nanoTime();
        // The SDK appends the original extension to the name given.
        file.fetchFileData(target.getParentFile(), FilenameUtils.getBaseName(target.getName()) + ".part", new DownloadListener<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRateUpdate(long total, long current, long persize) {
                // Progress comes only from rate updates; the other listener methods are left
                // empty.
                progress(total, current, ActionProgressStamp.rate(start, current));
            }

            @Override
            public void onRealtimeDataUpdate(byte[] data, long position, boolean isLastPack) {
            }

            @Override
            public void onProgress(long total, long current) {
            }

            @Override
            public void onSuccess(String path) {
                result.set(path);
                done.countDown();
            }

            @Override
            public void onFailure(DJIError error) {
                failure.set(error);
                done.countDown();
            }
        });
        boolean stopSent = false;
        // Waits in 250 ms steps until the SDK reports success or failure. A stop sends one cancel
        // request, and the loop still waits for that final callback.
        while (!done.await(STOP_CHECK_INTERVAL, TimeUnit.MILLISECONDS)) {
            if (isStopped() && !stopSent) {
                file.stopFetchingFileData(null);
                stopSent = true;
            }
        }
        // A stopped transfer that ends in failure is thrown like any other failure.
        if (failure.get() != null) {
            throw new IOException("Download failed: " + failure.get().getDescription());
        }
        // The path comes from onSuccess, so it carries the extension the SDK added.
        return new File(result.get());
    }
}
