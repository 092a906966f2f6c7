/*
 * Writes a trimmed video for the operation's virtual blob, reading from the source blob named by
 * EntityOperation.BlobId, then registers the virtual blob's entity as a local blob. A source that
 * is not in the library is fetched from the drone into the temp directory first. That fetched copy
 * is deleted in the finally block whether trimming succeeds or throws.
 */
package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.EntityOperation;
import company.km.syncdji.android.dji_service.blobs.trim_video.VideoTrimBuilder;
import company.km.syncdji.android.dji_service.storage.StorageUtil;

import dji.sdk.media.MediaFile;

import java.io.File;

/**
 * Flag 64: writes the trimmed copy of the video (EntityOperation.Data.Trim) into the library as
 * the operation's blob (VideoTrimBuilder's virtual blob). A drone video is fetched into the cache
 * first and removed after; a copy already in the library is kept.
 */
class BlobActionTrim extends BlobActionDownload {
    BlobActionTrim(IBlobOperationContext context, BlobOperation operation) {
        super(context, operation, 64);
    }

    @Override
    public void run() throws Exception {
        final DjiBlob blob = getOperation().getBlob();
        // A virtual blob already marked local means the copy exists, so the flag completes without
        // doing any work.
        if (blob.isLocal()) {
            return;
        }
        final EntityOperation operation = getOperation().getEntity();
        // The source is looked up separately because the operation's blob is the virtual copy, not
        // the video to read.
        final DjiBlob source = (DjiBlob) getContext().getBlob(operation.BlobId);
        if (source == null) {
            throw new IllegalStateException("The video is not available: " + operation.BlobId);
        }
        final ISync4DjiContext context = getContext().getContext();
        File file = StorageUtil.getDataFile(context, source.getFileIdentifier());
        File fetched = null;
        if (!source.isLocal()) {
            final MediaFile media = getContext().getMediaFile(source);
            if (media == null) {
                throw new IllegalStateException("The drone file is not available: " + source.getId());
            }
            // file now points at the cached copy, and fetched remembers it for deletion.
            file = fetched = fetchFileData(media, new File(StorageUtil.getTempDir(context), source.getFileIdentifier()));
        }
        try {
            final File target = StorageUtil.getDataFile(context, blob.getFileIdentifier());
            VideoTrimBuilder.write(file, target, operation.Data.Trim);
            final EntityBlob entity = blob.getEntity();
            entity.LocalFlag = 1;
            entity.FileSize = target.length();
            // Dated one past the source, so it lists right next to it.
            entity.CreationDate = getContext().nextCreationDate(source);
            getContext().addBlob(entity);
        }
        finally {
            if (fetched != null) {
                fetched.delete();
            }
        }
    }
}
