/*
 * ModelMediaItem calls into an implementation of this: isSelected reads getSelectedState, and
 * fetchThumbnail passes its blob on to fetchThumbnail here. Selection and thumbnail loading
 * therefore live in the screen model rather than in each item. Items and groups are queried
 * through separate overloads, and the Boolean return leaves room for null, which ModelMediaItem
 * reads as not selected.
 */
package company.km.syncdji.android.ui.list_components.media_items;

import android.os.Handler;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.ActiveOperations;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;

/**
 * What a list item model asks of its screen model: selection, thumbnails, processing state.
 */
public interface IMediaItemContext {
    Boolean getSelectedState(ModelMediaItem item);

    Boolean getSelectedState(ModelMediaGroup group);

    Handler getHandler();

    ViewModelSync4Dji.MediatorsContainer getBlobsMediatorById(String blobId);

    void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> result);

    void cancelTask(IMediaBlob blob, boolean all);

    ActiveOperations.EProcessingStatus getProcessingStatus(ModelMediaItem item);
}
