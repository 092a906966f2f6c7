/*
 * Wraps one EntityBlob record as an IMediaBlob. Identity, size and kind checks read the record's
 * fields on every call, so changes to the entity show up on the next call. The new mark, data
 * source and parent are passed on to the IDjiBlobContext given at construction. getTypeInfo and
 * getVideoInfo build new objects from the fields each time.
 */
package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;

/**
 * A media item backed by its EntityBlob record. Relations (data source, parent, "new" mark) are
 * resolved through the blob context.
 */
public class DjiBlob implements IMediaBlob {
    /**
     * EntityBlob.MediaType values, numbered as the drone SDK's media types.
     */
    public static final int MEDIA_JPEG = 0;
    /**
     * DNG is the one type that counts both as a picture and as RAW.
     */
    public static final int MEDIA_DNG = 1;
    public static final int MEDIA_MOV = 2;
    public static final int MEDIA_MP4 = 3;
    public static final int MEDIA_PANORAMA = 4;
    public static final int MEDIA_TIFF = 5;
    /**
     * EntityBlob.Type of a hyperlapse.
     */
    public static final int TYPE_HYPERLAPSE = 2;
    /**
     * EntityBlob.FileState bit set once the item was shared.
     */
    public static final int STATE_SHARED = 16;

    /**
     * Answers what the record alone cannot: isNew, getDataSource and getParent all call into it,
     * passing this blob.
     */
    private final IDjiBlobContext _context;
    private final EntityBlob _entity;

    public DjiBlob(IDjiBlobContext context, EntityBlob entity) {
        _context = context;
        _entity = entity;
    }

    public IDjiBlobContext getContext() {
        return _context;
    }

    public EntityBlob getEntity() {
        return _entity;
    }

    /**
     * The parent hyperlapse's id, or null.
     */
    public String getParentId() {
        return _entity.ParentId;
    }

    @Override
    public String getId() {
        return _entity.Identifier;
    }

    @Override
    public String getDeviceId() {
        return _entity.DeviceId;
    }

    @Override
    public boolean isLocal() {
        // Only a LocalFlag of exactly 1 counts as local; 0 or any other value means the file is
        // not in the library.
        return _entity.LocalFlag == 1;
    }

    @Override
    public String getFileIdentifier() {
        // Same value as getId: the record's Identifier also serves as the library file name.
        return _entity.Identifier;
    }

    @Override
    public long getCreationDate() {
        return _entity.CreationDate;
    }

    @Override
    public long size() {
        return _entity.FileSize;
    }

    @Override
    public boolean isVideo() {
        // MOV and MP4 are the only video types, and isPicture lists JPEG, DNG, PANORAMA and TIFF,
        // so any other MediaType value is neither video nor picture.
        return _entity.MediaType == MEDIA_MOV || _entity.MediaType == MEDIA_MP4;
    }

    @Override
    public boolean isPicture() {
        final int type = _entity.MediaType;
        return type == MEDIA_JPEG || type == MEDIA_DNG || type == MEDIA_PANORAMA || type == MEDIA_TIFF;
    }

    @Override
    public boolean isRAW() {
        return _entity.MediaType == MEDIA_DNG;
    }

    @Override
    public boolean isPano() {
        // Either condition suffices; for example, a JPEG whose PanoramaMode is SPHERE is both a
        // pano and a 360 pano, and a PANORAMA item with mode NONE is still a pano.
        return _entity.PanoramaMode != BlobPanoramaModes.NONE || _entity.MediaType == MEDIA_PANORAMA;
    }

    @Override
    public boolean is360Pano() {
        return _entity.PanoramaMode == BlobPanoramaModes.SPHERE;
    }

    @Override
    public boolean isHyperLapse() {
        return _entity.Type == TYPE_HYPERLAPSE;
    }

    @Override
    public boolean isHyperLapseEntry() {
        // Any non-null ParentId makes the item an entry, whatever its Type.
        return _entity.ParentId != null;
    }

    @Override
    public BlobTypeInfo getTypeInfo() {
        return new BlobTypeInfo(_entity.MediaType, _entity.PanoramaMode);
    }

    @Override
    public int getFlags() {
        return _entity.Flag;
    }

    @Override
    public String getTag() {
        return _entity.Tag;
    }

    @Override
    public boolean isShared() {
        // Reads the STATE_SHARED bit of FileState through Functions.anyFlag.
        return Functions.anyFlag(_entity.FileState, STATE_SHARED);
    }

    @Override
    public boolean isNew() {
        return _context.isNewBlob(this);
    }

    @Override
    public String getThumbName() {
        return _entity.ThumbnailName;
    }

    @Override
    public String getPreviewName() {
        return _entity.PreviewName;
    }

    @Override
    public IMediaBlob getDataSource() {
        return _context.getDataSource(this);
    }

    @Override
    public IMediaBlob getParent() {
        return _context.getParent(this);
    }

    @Override
    public VideoInfo getVideoInfo() {
        if (!isVideo()) {
            return null;
        }
        final BlobData data = _entity.Data;
        // A video with no Data still gets a VideoInfo with a null trim, so null here means only
        // that the item is not a video.
        return new VideoInfo(_entity.Duration, data == null ? null : data.VideoTrim);
    }

    @Override
    public BlobDataHyperLapse getHyperlapseParams() {
        return _entity.Data == null ? null : _entity.Data.TimeLapse;
    }

    @Override
    public IBlobDataStyle getStyle() {
        final BlobData data = _entity.Data;
        if (data == null) {
            return null;
        }
        // A hyperlapse keeps its style inside its time-lapse data.
        if (isHyperLapse()) {
            // A hyperlapse never falls back to data.Style: without TimeLapse data it has no style.
            return data.TimeLapse == null ? null : data.TimeLapse.Style;
        }
        return data.Style;
    }
}
