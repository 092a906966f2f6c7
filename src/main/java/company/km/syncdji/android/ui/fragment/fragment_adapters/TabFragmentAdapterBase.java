package company.km.syncdji.android.ui.fragment.fragment_adapters;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import company.km.syncdji.android.R;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of tabs kept as the fragments added to one container of a FragmentManager, in the order
 * they were added; only the top one is shown. The stack lives in the FragmentManager itself, so it
 * is restored with it after recreation. Subclasses map a tag to a new fragment.
 */
public abstract class TabFragmentAdapterBase {
    /** Push on top of the current tab. */
    public static final int MODE_PUSH = 0;
    /** Go back to the existing tab with the tag, handing it the args (pushed when missing). */
    public static final int MODE_BACK_TO = 1;
    /** Replace the current top tab. */
    public static final int MODE_REPLACE = 4;

    private final FragmentManager _fragmentManager;
    private @IdRes int _containerId = R.id.tabContainer;

    public TabFragmentAdapterBase(FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
    }

    /**
     * @return a new fragment for the tag, or null for an unknown tag.
     */
    protected abstract FragmentTabsBase createFragment(String tag);

    public void setContainerId(@IdRes int containerId) {
        _containerId = containerId;
    }

    public @IdRes int getContainerId() {
        return _containerId;
    }

    public FragmentManager getFragmentManager() {
        return _fragmentManager;
    }

    /**
     * The tabs from the bottom of the stack to its top.
     */
    public List<FragmentTabsBase> getTabs() {
        List<FragmentTabsBase> result = new ArrayList<>();
        for (Fragment fragment : _fragmentManager.getFragments()) {
            if (fragment instanceof FragmentTabsBase && fragment.getId() == _containerId && !fragment.isRemoving()) {
                result.add((FragmentTabsBase) fragment);
            }
        }
        return result;
    }

    public @Nullable FragmentTabsBase getCurrentTab() {
        List<FragmentTabsBase> tabs = getTabs();
        return tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);
    }

    /**
     * @return the tab now on top, or null when the tag is unknown.
     */
    public @Nullable FragmentTabsBase pushTab(String tag, @Nullable Bundle args, int mode) {
        List<FragmentTabsBase> tabs = getTabs();
        FragmentTabsBase top = tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);

        if (mode == MODE_BACK_TO) {
            int index = indexOf(tabs, tag);
            if (index >= 0) {
                FragmentTransaction transaction = _fragmentManager.beginTransaction();
                for (int i = tabs.size() - 1; i > index; i--) {
                    transaction.remove(tabs.get(i));
                }
                FragmentTabsBase tab = tabs.get(index);
                transaction.show(tab);
                transaction.commitNowAllowingStateLoss();
                tab.onTabArguments(args);
                return tab;
            }
        }

        FragmentTabsBase fragment = createFragment(tag);
        if (fragment == null) {
            return null;
        }
        fragment.setArguments(args);

        FragmentTransaction transaction = _fragmentManager.beginTransaction();
        if (top != null) {
            if (mode == MODE_REPLACE) {
                transaction.remove(top);
            } else {
                transaction.hide(top);
            }
        }
        transaction.add(_containerId, fragment, tag);
        transaction.commitNowAllowingStateLoss();
        return fragment;
    }

    /**
     * Removes the top tab and shows the one below, which receives {@code result}, or when it is
     * null the removed tab's {@link FragmentTabsBase#getPopBundle()}, when that is not null.
     *
     * @return the tab now on top, or null when the stack is empty.
     */
    public @Nullable FragmentTabsBase popTab(@Nullable Bundle result) {
        List<FragmentTabsBase> tabs = getTabs();
        if (tabs.isEmpty()) {
            return null;
        }

        FragmentTabsBase below = tabs.size() > 1 ? tabs.get(tabs.size() - 2) : null;
        if (result == null) {
            result = tabs.get(tabs.size() - 1).getPopBundle();
        }
        FragmentTransaction transaction = _fragmentManager.beginTransaction();
        transaction.remove(tabs.get(tabs.size() - 1));
        if (below != null) {
            transaction.show(below);
        }
        transaction.commitNowAllowingStateLoss();

        if (below != null && result != null) {
            below.onTabArguments(result);
        }
        return below;
    }

    private static int indexOf(List<FragmentTabsBase> tabs, String tag) {
        for (int i = tabs.size() - 1; i >= 0; i--) {
            if (tag.equals(tabs.get(i).getTag())) {
                return i;
            }
        }
        return -1;
    }
}
