/*
 * LiveData holder for BaseEvent values, each naming a storage location.
 */
package company.km.syncdji.android.dji_service.extensions;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData of storage events.
 */
public class LiveDataEvent extends MutableLiveData<BaseEvent> {
    public LiveDataEvent() {
    }
}
