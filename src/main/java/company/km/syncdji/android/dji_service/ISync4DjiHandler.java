package company.km.syncdji.android.dji_service;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;

/**
 * Reads thumbnails (small) and previews (medium) of blobs. The callback gets the file and
 * whether it was newly written (its name must then be saved); it is not called on failure.
 */
public interface ISync4DjiHandler {
    void readThumbnail(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch);

    void readPreview(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch);

    void cancelTask(IMediaBlob blob, boolean preview);
}
