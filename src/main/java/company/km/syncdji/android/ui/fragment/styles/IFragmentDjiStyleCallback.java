package company.km.syncdji.android.ui.fragment.styles;

import androidx.fragment.app.Fragment;

import company.km.syncdji.android.dji_service.view_models.ViewModelStyles;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

/**
 * The parent of a style editor (MainActivity for the grid, the gallery for one blob).
 */
public interface IFragmentDjiStyleCallback extends ITabFragmentBaseCallback {
    ViewModelStyles createStyleViewModel(Fragment owner);

    /**
     * True when the editor starts from the blob's current style.
     */
    default boolean useSelectedValue() {
        return false;
    }
}
