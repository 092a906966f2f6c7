package company.km.syncdji.android.dji_service.blobs.styles;

/**
 * An image style (filter) that can be applied to a blob.
 */
public interface IBlobStyle {
    String getId();
}
