/*
 * Processing comes in two overloads that take the same mode and ProcessExportSettingsModel but
 * name the media either as blob ids or as IMediaBlob objects, and both report through a
 * OneTimeLiveData of ProcessResult. The remaining calls fill an export Bundle and report through
 * their boolean whether it was filled, give a feature icon resource that may be null, and send
 * pano analytics for a list of blobs.
 */
package company.km.syncdji.android.ui.list_components.media_items;

import android.os.Bundle;

import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.help_classes.OneTimeLiveData;
import company.km.syncdji.android.model.ProcessExportSettingsModel;

import java.util.List;

/**
 * Share, export and feature actions on media.
 */
public interface IMediaFeaturesModel {
    OneTimeLiveData<ProcessResult> processAction(int mode, ProcessExportSettingsModel modifier, List<String> blobIds);

    OneTimeLiveData<ProcessResult> processAction(List<IMediaBlob> blobs, int mode, ProcessExportSettingsModel modifier);

    boolean fillExportParams(Bundle bundle);

    Integer getSupportedFeatureIcon();

    void sendPanoAnalytics(List<IMediaBlob> items);
}
