package company.km.syncdji.android.dji_service.blobs.trim_video;

import org.apache.commons.io.FilenameUtils;

import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.data_access_layer.OperationTrimSettings;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;

/**
 * Builds the virtual blob of a trimmed video clip.
 */
public class VideoTrimBuilder {
    /**
     * The same blob and range always give the same id, so an existing trimmed copy is reused.
     */
    public static String getFileIdentifier(DjiBlob blob, OperationTrimSettings trim) {
        final String id = blob.getId();
        return FilenameUtils.getBaseName(id) + "_trim_" + trim.Start + "_" + trim.End + "." + FilenameUtils.getExtension(id);
    }

    /**
     * A copy of the source blob's record under the trimmed id, with the trimmed duration and no
     * data file yet; the trim operation writes the file and stores the record.
     */
    public static DjiBlob build(DjiBlob blob, OperationTrimSettings trim) {
        final EntityBlob entity = GsonUtil.deepCopy(blob.getEntity(), EntityBlob.class);
        entity.Identifier = getFileIdentifier(blob, trim);
        entity.Duration = (trim.End - trim.Start + 1) / 1000.0;
        entity.LocalFlag = 0;
        entity.ThumbnailName = null;
        entity.PreviewName = null;
        if (entity.Data != null) {
            entity.Data.VideoTrim = null;
        }
        return new DjiBlob(blob.getContext(), entity);
    }
}
