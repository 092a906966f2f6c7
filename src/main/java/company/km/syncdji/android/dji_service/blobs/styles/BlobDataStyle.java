package company.km.syncdji.android.dji_service.blobs.styles;

/**
 * Stored (Gson) form of a blob's image style.
 */
public class BlobDataStyle implements IBlobDataStyle {
    public String Id;

    public BlobDataStyle() {
    }

    @Override
    public String getId() {
        return Id;
    }
}
