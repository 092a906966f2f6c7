/*
 * Supplies a new fragment for each MainActivity tab tag when createFragment is called with that
 * tag. A single switch covers nine tags, including the tutorial, the gallery and the
 * share-progress dialog fragment, and each of them extends FragmentTabsBase.
 */
package company.km.syncdji.android.ui.fragment.fragment_adapters;

import androidx.fragment.app.FragmentManager;

import company.km.syncdji.android.ui.activity.FragmentDjiDeleteFiles;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiFilters;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiMain;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiTasks;
import company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase;
import company.km.syncdji.android.ui.fragment.settings.FragmentExportSettings;
import company.km.syncdji.android.ui.fragment.share_dialog.DialogFragmentShareProgress;
import company.km.syncdji.android.ui.fragment.styles.FragmentDjiStyleGrid;
import company.km.syncdji.android.ui.fragment.tutorial.FragmentTutorial;

/**
 * The tabs of MainActivity, by its tab tags.
 */
public class TabFragmentAdapterMain extends TabFragmentAdapterBase {

    public TabFragmentAdapterMain(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag) {
        // A switch on a String compares with equals, so a null tag throws NullPointerException.
        // Each call builds a fresh fragment rather than reusing an earlier one.
        switch (tag) {
            case MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES:
                return new FragmentDjiMain();
            case MainActivity.TAB_FRAGMENT_EXPORT_SETTINGS:
                return new FragmentExportSettings();
            case MainActivity.TAB_FRAGMENT_TASKS:
                return new FragmentDjiTasks();
            case MainActivity.TAB_FRAGMENT_FILTER_SETTINGS:
                return new FragmentDjiFilters();
            case MainActivity.TAB_FRAGMENT_GALLERY:
                return new FragmentGalleryBase();
            case MainActivity.TAB_FRAGMENT_DELETE_FILES:
                return new FragmentDjiDeleteFiles();
            case MainActivity.TAB_FRAGMENT_SHARE_PROGRESS:
                return new DialogFragmentShareProgress();
            case MainActivity.TAB_FRAGMENT_TUTORIAL:
                return new FragmentTutorial();
            case MainActivity.TAB_FRAGMENT_BLOB_STYLE_GRID:
                return new FragmentDjiStyleGrid();
            // A tag not listed above yields null, so the caller must be ready for a missing
            // fragment.
            default:
                return null;
        }
    }
}
