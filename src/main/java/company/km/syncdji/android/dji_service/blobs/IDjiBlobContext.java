/*
 * Declares the blob service as the view models and DjiBlob use it. Most requests return nothing
 * and report through Functions callbacks instead: thumbnails, previews, processing results, counts
 * and lookups of processing blobs. Callers therefore cannot assume a result is ready when the call
 * returns. DjiBlob relies on isNewBlob, getDataSource and getParent to answer its relation
 * queries.
 */
package company.km.syncdji.android.dji_service.blobs;

import android.graphics.Bitmap;

import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.IHyperlapseParamsEditor;
import company.km.syncdji.android.dji_service.blobs.trim_video.IVideoTrimParams;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.model.ProcessExportSettingsModel;
import company.km.syncdji.android.model.UpdateBlobStatesModel;

import dji.sdk.media.MediaFile;

import java.util.Collection;
import java.util.List;

/**
 * The blob service as the view models and the blobs see it: thumbnails, states, processing,
 * hyperlapse, style and trim edits.
 */
public interface IDjiBlobContext {
    void addCustomMedia(List<MediaObject> mediaObjects);

    void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> callback);

    /**
     * This overload adds the autoFetch flag; the two-argument form leaves that choice to the
     * implementation.
     */
    void fetchThumbnail(IMediaBlob blob, Functions.IAction1<ThumbFile> callback, boolean autoFetch);

    void fetchPreview(IMediaBlob blob, Functions.IAction1<ThumbFile> callback);

    void fetchPreview(IMediaBlob blob, Functions.IAction1<ThumbFile> callback, boolean autoFetch);

    void cancelTask(IMediaBlob blob, boolean preview);

    void cancelTasks(List<IMediaBlob> blobs, boolean isPreview);

    void updateBlobsStates(Collection<IMediaBlob> blobs, UpdateBlobStatesModel model, Functions.IAction callback);

    boolean isNewBlob(IMediaBlob blob);

    /**
     * The operation is passed as an int code, and the ProcessResult arrives through the callback.
     */
    void processBlobs(Collection<IMediaBlob> blobs, int operation, ProcessExportSettingsModel settings, Functions.IAction1<ProcessResult> callback);

    void download(Collection<IMediaBlob> blobs);

    /**
     * downloadPicked and deleteRejected take no blob list and report an Integer through their
     * callbacks.
     */
    void downloadPicked(Functions.IAction1<Integer> callback);

    void deleteRejected(Functions.IAction1<Integer> callback);

    MediaFile getMediaFile(IMediaBlob entity);

    void findProcessingBlobs(String deviceId, List<String> identifiers, Functions.IAction1<List<ModelProcessingBlob>> action);

    void findProcessingGroup(String deviceId, String groupId, Functions.IAction1<ModelProcessingBlobs> action);

    void resumeTasks();

    void suspendTasks();

    void fetchBlobInfo(IMediaBlob blob, Functions.IAction1<BlobInfo> callback);

    /**
     * Takes a DjiBlob rather than any IMediaBlob; DjiBlob.getDataSource passes itself here.
     */
    IMediaBlob getDataSource(DjiBlob entity);

    <T extends IMediaBlob> T getParent(IMediaBlob blob);

    /**
     * Unlike IBlobOperationContext.getHyperlapseEntries, which returns the list, this delivers it
     * through a callback.
     */
    void getHyperlapseEntries(IMediaBlob blob, Functions.IAction1<List<IMediaBlob>> action);

    void editHyperlapse(IMediaBlob blob, IHyperlapseParamsEditor editor);

    /**
     * Takes the same editor as editHyperlapse, plus the entries to trim and an int operation code.
     */
    void trimHyperlapse(IMediaBlob blob, IHyperlapseParamsEditor editor, List<IMediaBlob> trimEntries, int operation);

    void attachVideoPreview(IMediaBlob blob, Bitmap preview);

    void editStyle(List<IMediaBlob> blobs, IBlobStyle style, Functions.IAction callback);

    void editVideoTrim(IMediaBlob blob, IVideoTrimParams trim, Functions.IAction callback);
}
