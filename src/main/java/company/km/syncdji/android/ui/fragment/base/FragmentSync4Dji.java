package company.km.syncdji.android.ui.fragment.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import company.km.syncdji.android.ui.fragment.fragment_adapters.TabFragmentAdapterBase;

/**
 * A tab that can host child tabs, with the same tab API as DjiActivityBase. The child tabs live in
 * the view {@code R.id.tabContainer} of its layout, drawn above the rest.
 */
public class FragmentSync4Dji extends FragmentTabsBase {
    private TabFragmentAdapterBase _tabAdapter;

    /**
     * @return the adapter creating the child tabs, or null for a fragment without child tabs.
     */
    protected TabFragmentAdapterBase createTabAdapter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _tabAdapter = createTabAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeContent();
    }

    protected void onResumeContent() {
    }

    /**
     * Offers the press to the current child tab and pops it when the tab does not handle it.
     */
    @Override
    public boolean onBackPressed() {
        FragmentTabsBase tab = getCurrentTab();
        if (tab == null) {
            return false;
        }
        if (!tab.onBackPressed()) {
            popTab();
        }
        return true;
    }

    public void pushTab(String tag) {
        pushTab(tag, null, TabFragmentAdapterBase.MODE_PUSH);
    }

    public void pushTab(String tag, Bundle args) {
        pushTab(tag, args, TabFragmentAdapterBase.MODE_PUSH);
    }

    /**
     * @param mode 0 push, 1 back to the existing tab with the tag, 4 replace the current tab.
     */
    public void pushTab(String tag, Bundle args, int mode) {
        if (_tabAdapter != null) {
            _tabAdapter.pushTab(tag, args, mode);
        }
    }

    public void popTab() {
        if (_tabAdapter != null) {
            _tabAdapter.popTab(null);
        }
    }

    public FragmentTabsBase getCurrentTab() {
        return _tabAdapter == null ? null : _tabAdapter.getCurrentTab();
    }

    public void showSnackBar(String text, int durationMs) {
        View view = getView();
        if (view != null) {
            Snackbar.make(view, text, durationMs).show();
        }
    }
}
