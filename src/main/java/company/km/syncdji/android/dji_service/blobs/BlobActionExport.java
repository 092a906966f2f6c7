package company.km.syncdji.android.dji_service.blobs;

/**
 * Flags 8 (export with the stored settings), 16 (share) and 32 (save to gallery).
 */
class BlobActionExport extends BlobActionBase {
    BlobActionExport(IBlobOperationContext context, BlobOperation operation, int flag) {
        super(context, operation, flag);
    }

    @Override
    public void run() throws Exception {
        throw new UnsupportedOperationException("not joined yet");
    }
}
