package company.km.syncdji.android.ui.fragment.fragment_adapters;

import android.os.Bundle;

import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;

/**
 * The common parent callback of tabs: a tab closes itself through its parent (the activity or a
 * fragment hosting child tabs), passing the result bundle, which may be null.
 */
public interface ITabFragmentBaseCallback {
    void onCloseFragment(FragmentTabsBase fragment, Bundle args);
}
