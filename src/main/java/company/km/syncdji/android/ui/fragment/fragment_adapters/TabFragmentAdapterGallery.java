/*
 * Maps the gallery's tab tags to new fragment instances for the stack kept by
 * TabFragmentAdapterBase. Each call creates a fresh fragment, which the base class adds to its
 * container under the same tag, so a later lookup by tag finds it.
 */
package company.km.syncdji.android.ui.fragment.fragment_adapters;

import androidx.fragment.app.FragmentManager;

import company.km.syncdji.android.ui.activity.FragmentDjiDeleteFiles;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.hyperlapse.FragmentDjiHyperLapse;
import company.km.syncdji.android.ui.fragment.panorama.FragmentPanoramaPreview;
import company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase;
import company.km.syncdji.android.ui.fragment.settings.FragmentExportSettings;
import company.km.syncdji.android.ui.fragment.share_dialog.DialogFragmentShareProgress;
import company.km.syncdji.android.ui.fragment.styles.FragmentDjiStyle;
import company.km.syncdji.android.ui.fragment.trim.FragmentDjiVideoTrim;

/**
 * The child tabs of the gallery, by FragmentGalleryBase's tab tags.
 */
public class TabFragmentAdapterGallery extends TabFragmentAdapterBase {

    public TabFragmentAdapterGallery(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag) {
        // A String switch calls equals on the tag, so a null tag throws NullPointerException
        // instead of reaching default. The case labels must be compile-time constant strings.
        switch (tag) {
            case FragmentGalleryBase.TAB_FRAGMENT_PANORAMA:
                return new FragmentPanoramaPreview();
            case FragmentGalleryBase.TAB_EXPORT_SETTINGS:
                return new FragmentExportSettings();
            case FragmentGalleryBase.TAB_FRAGMENT_SHARE_PROGRESS:
                // Pushed as an ordinary tab despite its dialog name; the return type requires it
                // to extend FragmentTabsBase.
                return new DialogFragmentShareProgress();
            case FragmentGalleryBase.TAB_DELETE_FILES:
                return new FragmentDjiDeleteFiles();
            case FragmentGalleryBase.TAB_FRAGMENT_HYPERLAPSE:
                return new FragmentDjiHyperLapse();
            case FragmentGalleryBase.TAB_FRAGMENT_BLOB_STYLE:
                return new FragmentDjiStyle();
            case FragmentGalleryBase.TAB_FRAGMENT_VIDEO_TRIM:
                return new FragmentDjiVideoTrim();
            // An unknown tag returns null, which makes the base pushTab return null without
            // touching the stack.
            default:
                return null;
        }
    }
}
