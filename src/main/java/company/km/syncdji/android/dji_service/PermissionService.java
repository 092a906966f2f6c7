package company.km.syncdji.android.dji_service;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import company.km.syncdji.android.ProgramController;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Publishes the storage permission and, once the SDK registration permissions are granted,
 * starts the drone connection.
 */
@Singleton
public class PermissionService implements IPermissionService {
    private final MutableLiveData<Boolean> _liveStoragePermission;
    private final Provider<Sync4Dji> _sync4Dji;

    @Inject
    public PermissionService(ProgramController application, Provider<Sync4Dji> sync4Dji) {
        _sync4Dji = sync4Dji;
        _liveStoragePermission = new MutableLiveData<>(PermissionsUtil.hasStoragePermission(application));
    }

    @Override
    public void permissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        _liveStoragePermission.setValue(PermissionsUtil.hasStoragePermission(activity));
        if (PermissionsUtil.hasRegistrationSdkPermissions(activity)) {
            _sync4Dji.get().tryConnect();
        }
    }

    @Override
    public LiveData<Boolean> getLiveStoragePermission() {
        return _liveStoragePermission;
    }
}
