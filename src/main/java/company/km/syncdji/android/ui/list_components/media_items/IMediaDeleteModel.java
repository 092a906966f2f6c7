/*
 * Declares what a media list needs for deleting: counts of selected device and local files,
 * removal of blobs by id under a mode, and a OneTimeLiveData count of files in process.
 */
package company.km.syncdji.android.ui.list_components.media_items;

import company.km.syncdji.android.help_classes.OneTimeLiveData;

import java.util.List;

public interface IMediaDeleteModel {
    int selectedDeviceFilesCount(List<String> blobIds);

    int removeBlobs(List<String> ids, int mode);

    int selectedLocalFilesCount(List<String> blobIds);

    OneTimeLiveData<Integer> filesCountInProcess();
}
