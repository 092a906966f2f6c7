package company.km.syncdji.android.dji_service.blobs;

/**
 * Flag 64: writes the trimmed copy of the video (EntityOperation.Data.Trim) into the library.
 */
class BlobActionTrim extends BlobActionBase {
    BlobActionTrim(IBlobOperationContext context, BlobOperation operation) {
        super(context, operation, 64);
    }

    @Override
    public void run() throws Exception {
        throw new UnsupportedOperationException("not joined yet");
    }
}
