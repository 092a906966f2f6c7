package company.km.syncdji.android.dji_service;

import android.app.Activity;

import androidx.lifecycle.LiveData;

/**
 * Carries the answers of the runtime permission requests (code 8192) to the services.
 */
public interface IPermissionService {
    void permissionsResult(Activity activity, String[] permissions, int[] grantResults);

    LiveData<Boolean> getLiveStoragePermission();
}
