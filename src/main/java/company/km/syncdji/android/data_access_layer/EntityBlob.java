package company.km.syncdji.android.data_access_layer;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import company.km.syncdji.android.dji_service.blobs.BlobData;

/**
 * One media item of table blobs: a drone file, a library file, a hyperlapse or a virtual trimmed
 * clip. Field order is the column order DaoBlobs_Impl binds and reads.
 */
@Entity(tableName = "blobs")
public class EntityBlob {
    @PrimaryKey
    @NonNull
    public String Identifier;
    public String DeviceId;
    public String DeviceName;
    public int MediaType;
    /** Seconds. */
    public double Duration;
    public long FileSize;
    public String FileName;
    /** File name of the small thumbnail. */
    public String ThumbnailName;
    /** File name of the medium preview. */
    public String PreviewName;
    public int FileState;
    public String Tag;
    public int Flag;
    public long CreationDate;
    public int Orientation;
    public int Resolution;
    public int FrameRate;
    public int NeedExport;
    /** For a hyperlapse, the id of the blob its data source (start frame) is. */
    public String OriginalIdentifier;
    @TypeConverters(BlobDataTypeConverter.class)
    public BlobData Data;
    /** 1 when the blob is in the local library. */
    public int LocalFlag;
    public int VideoFileType;
    public int QuickShotVideoType;
    public int ShootPhotoMode;
    public int PanoramaMode;
    public Integer VideoFrameRate;
    public Integer MediaEncodeType;
    /** 2 for a hyperlapse (time-lapse). */
    public int Type;
    public String ParentId;
    public String FileAlias;
    public int Version;
    public long FileIndex;

    public EntityBlob() {
    }
}
