package company.km.syncdji.android.dji_service.blobs.styles;

/**
 * The style stored with a blob, referring to an image style by its id.
 */
public interface IBlobDataStyle {
    String getId();
}
