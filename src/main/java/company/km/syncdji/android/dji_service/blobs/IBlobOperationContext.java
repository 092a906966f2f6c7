/*
 * Declares what a blob operation may call on its manager, beyond IOperationsContext: look up, add,
 * update and delete blob records, save operation records, reach the drone's MediaFile and
 * MediaManager, fetch thumbnails and obtain creation dates.
 */
package company.km.syncdji.android.dji_service.blobs;

import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.EntityOperation;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.IOperationsContext;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;

import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import java.util.List;

/**
 * What a blob operation may ask of its manager: blobs, records, the drone's media and
 * thumbnails.
 */
public interface IBlobOperationContext extends IOperationsContext {
    List<IMediaBlob> getHyperlapseEntries(IMediaBlob blob);

    /**
     * The thumbnail comes back through the callback rather than as a return value.
     */
    void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> resultBlock);

    MediaFile getMediaFile(IMediaBlob blob);

    MediaManager getMediaManager();

    IMediaBlob getBlob(String identifier);

    void addBlob(EntityBlob entity);

    void updateBlob(DjiBlob entity);

    void deleteBlob(DjiBlob entity);

    void deleteBlobs(List<DjiBlob> entities);

    void updateOperation(EntityOperation entity);

    void updateOperations(List<EntityOperation> entities);

    long nextCreationDate(DjiBlob entity);
}
