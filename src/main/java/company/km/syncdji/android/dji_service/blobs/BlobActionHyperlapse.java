package company.km.syncdji.android.dji_service.blobs;

/**
 * Flag 128: renders the hyperlapse frames into a video in the library.
 */
class BlobActionHyperlapse extends BlobActionBase {
    BlobActionHyperlapse(IBlobOperationContext context, BlobOperation operation) {
        super(context, operation, 128);
    }

    @Override
    public void run() throws Exception {
        throw new UnsupportedOperationException("not joined yet");
    }
}
