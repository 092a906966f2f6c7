package company.km.syncdji.android.ui.fragment.preview;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;

/**
 * One gallery page's item, wrapping a blob.
 */
public interface IModelGalleryItem {
    IMediaBlob getBlob();

    boolean isVideo();

    boolean isHyperLapse();

    boolean isRaw();

    /**
     * @return true when the blob now has a local copy.
     */
    boolean withLocalBlob();
}
