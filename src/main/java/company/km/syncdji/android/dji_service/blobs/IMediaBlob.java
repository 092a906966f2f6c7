package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.dji_service.blobs.styles.IBlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;

/**
 * One media item: a drone file, a library file, a hyperlapse or a virtual trimmed clip.
 */
public interface IMediaBlob {
    String getId();

    String getDeviceId();

    /**
     * True when the item's file is in the library.
     */
    boolean isLocal();

    /**
     * Name of the item's data file in the library folder.
     */
    String getFileIdentifier();

    long getCreationDate();

    /**
     * File size in bytes.
     */
    long size();

    boolean isVideo();

    boolean isPicture();

    boolean isRAW();

    boolean isPano();

    boolean is360Pano();

    boolean isHyperLapse();

    boolean isHyperLapseEntry();

    BlobTypeInfo getTypeInfo();

    /**
     * 2 picked, 4 rejected.
     */
    int getFlags();

    /**
     * Colour tag.
     */
    String getTag();

    boolean isShared();

    boolean isNew();

    String getThumbName();

    String getPreviewName();

    /**
     * For a hyperlapse its start frame, otherwise the item itself.
     */
    IMediaBlob getDataSource();

    IMediaBlob getParent();

    /**
     * Null unless the item is a video.
     */
    VideoInfo getVideoInfo();

    BlobDataHyperLapse getHyperlapseParams();

    IBlobDataStyle getStyle();
}
