/*
 * Lets the trim editor get its view model from its parent tab host.
 */
package company.km.syncdji.android.ui.fragment.trim;

import androidx.fragment.app.Fragment;

import company.km.syncdji.android.dji_service.view_models.IViewModelVideoTrim;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

public interface IFragmentDjiVideoTrimCallback extends ITabFragmentBaseCallback {
    /**
     * Called once per view creation, with the trim fragment itself.
     */
    IViewModelVideoTrim createVideoTrimViewModel(Fragment fragment);
}
