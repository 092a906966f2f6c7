/*
 * Fixes the shared media list to location 1 and declares the activity callback that both the
 * library and device lists use for their actions, view model and thumbnails.
 */
package company.km.syncdji.android.ui.fragment.main;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

import java.util.List;

/**
 * The library list (location 1).
 */
public class FragmentDjiLibrary extends FragmentDjiMediaList {

    @Override
    protected int getLocation() {
        return 1;
    }

    /**
     * The list actions; the device list uses them too, with {@code source} 6.
     */
    public interface IFragmentDjiLibraryCallback extends ITabFragmentBaseCallback {
        ViewModelSync4Dji getViewModel();

        /**
         * Receives the chosen bottom action along with the current selection; the list calls it
         * for every action except download and delete, and it ignores the returned boolean.
         */
        boolean shareItems(ViewControllerBottomActions.EAction action, List<IMediaBlob> items);

        void showFilters(int source);

        /**
         * source is 1 or 6, and itemId is the blob id of the tapped item.
         */
        boolean showGalleryForItem(int source, String itemId);

        boolean showRemoveFiles(int source, List<IMediaBlob> items);

        void openStyles();

        void processPano(IMediaBlob blob);

        ImageBinder getImageBinder();
    }
}
