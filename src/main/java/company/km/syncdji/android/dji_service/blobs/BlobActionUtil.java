package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;

/**
 * Helpers for the blob actions.
 */
public class BlobActionUtil {
    /**
     * The order in which the flags of one operation run: the transfer first, the deletes last.
     */
    static final int[] ACTION_ORDER = {1, 64, 128, 8, 16, 32, 2, 4};

    /**
     * A creation date for a blob produced from the given one (a trimmed copy, a rendered video):
     * just after the source, so the product lists next to it.
     */
    public static long nextCreationDate(Sync4DjiRepository repository, DjiBlob blob) {
        return blob.getCreationDate() + 1;
    }

    /**
     * The action performing one flag of the operation, or null for an unknown flag.
     */
    static IBlobAction create(IBlobOperationContext context, BlobOperation operation, int flag) {
        switch (flag) {
            case 1:
                return new BlobActionDownload(context, operation);
            case 2:
                return new BlobActionDelete(context, operation);
            case 4:
                return new BlobActionDeleteRemote(context, operation);
            case 8:
            case 16:
            case 32:
                return new BlobActionExport(context, operation, flag);
            case 64:
                return new BlobActionTrim(context, operation);
            case 128:
                return new BlobActionHyperlapse(context, operation);
            default:
                return null;
        }
    }
}
