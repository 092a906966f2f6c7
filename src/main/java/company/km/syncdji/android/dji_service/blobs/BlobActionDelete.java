package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.dji_service.storage.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Flag 2: removes the blob's file from the library.
 */
class BlobActionDelete extends BlobActionBase {
    BlobActionDelete(IBlobOperationContext context, BlobOperation operation) {
        super(context, operation, 2);
    }

    @Override
    public void run() throws Exception {
        final DjiBlob blob = getOperation().getBlob();
        final File file = StorageUtil.getDataFile(getContext().getContext(), blob.getFileIdentifier());
        if (file.exists() && !file.delete()) {
            throw new IOException("Failed to delete " + file);
        }
        // A drone file keeps its record for the device list; any other blob is removed.
        if (blob.getDeviceId() == null) {
            getContext().deleteBlob(blob);
        }
        else {
            blob.getEntity().LocalFlag = 0;
            getContext().updateBlob(blob);
        }
    }
}
