/*
 * Besides connection LiveData, the storage index, device info and cancelling an operation group,
 * it offers a property bag keyed by string. Its type parameter is inferred at each call site, so a
 * value read back as the wrong T fails with a ClassCastException where it is used.
 */
package company.km.syncdji.android.ui.list_components.media_items;

import androidx.lifecycle.LiveData;

import company.km.syncdji.android.dji_service.IDjiConnectionState;
import company.km.syncdji.android.dji_service.blobs.OperationGroup;
import company.km.syncdji.android.dji_service.view_models.DeviceInfo;

/**
 * The screen-level model: connection, current storage, tasks and a bag of view properties.
 */
public interface IViewMediaModelBase {
    LiveData<IDjiConnectionState> getLiveConnectionState();

    int getCurrentStorage();

    DeviceInfo getDeviceInfo();

    void cancelOperations(OperationGroup group);

    <T> T getProperty(String key);

    <T> T getProperty(String key, T defaultValue);

    <T> T setProperty(String key, T value);
}
