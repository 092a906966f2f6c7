package company.km.syncdji.android.ui.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import company.km.syncdji.android.R;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.TabFragmentAdapterBase;

/**
 * An activity showing a stack of tabs (FragmentTabsBase) created by its TabFragmentAdapterBase.
 * The tabs are fragments in the view R.id.tabContainer of the content; the FragmentManager keeps
 * them, so the stack survives recreation.
 */
public abstract class DjiActivityBase extends AppCompatActivity {
    /**
     * Extras of a launch intent naming a tab to open (openTabByArguments).
     */
    public static final String EXTRA_TAB = "Tab";
    public static final String EXTRA_TAB_ARGS = "TabArgs";

    private TabFragmentAdapterBase _tabAdapter;
    private Dialog _menuDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitialize(savedInstanceState);
        if (withCustomBackground()) {
            getWindow().setBackgroundDrawableResource(R.drawable.bg_activity_custom);
        }
    }

    /**
     * Sets up the content; the first tab is pushed only when savedInstanceState is null.
     */
    protected abstract void onInitialize(@Nullable Bundle savedInstanceState);

    protected abstract TabFragmentAdapterBase createTabAdapter();

    protected boolean withCustomBackground() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeContent();
    }

    /**
     * Called once per resume.
     */
    protected void onResumeContent() {
    }

    @Override
    protected void onDestroy() {
        cancelMenuDialog();
        super.onDestroy();
    }

    private TabFragmentAdapterBase getTabAdapter() {
        if (_tabAdapter == null) {
            _tabAdapter = createTabAdapter();
            if (findViewById(R.id.tabContainer) == null) {
                FrameLayout container = new FrameLayout(this);
                container.setId(R.id.tabContainer);
                ((ViewGroup) findViewById(android.R.id.content)).addView(container,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            _tabAdapter.setContainerId(R.id.tabContainer);
        }
        return _tabAdapter;
    }

    //region Tabs
    public void pushTab(String tag) {
        pushTab(tag, null, TabFragmentAdapterBase.MODE_PUSH);
    }

    public void pushTab(String tag, Bundle args) {
        pushTab(tag, args, TabFragmentAdapterBase.MODE_PUSH);
    }

    /**
     * @param mode 0 push, 1 back to the existing tab with the tag (it receives args), 4 replace
     *             the current top tab.
     */
    public void pushTab(String tag, Bundle args, int mode) {
        getTabAdapter().pushTab(tag, args, mode);
    }

    public void popTab() {
        popTab(null);
    }

    /**
     * Removes the top tab; the tab below receives result when it is not null.
     */
    public void popTab(Bundle result) {
        getTabAdapter().popTab(result);
    }

    public FragmentTabsBase getCurrentTab() {
        return getTabAdapter().getCurrentTab();
    }

    /**
     * Opens the tab named by the extra "Tab", with the bundle extra "TabArgs" as its arguments.
     */
    protected void openTabByArguments(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_TAB);
        if (tag != null) {
            pushTab(tag, intent.getBundleExtra(EXTRA_TAB_ARGS));
        }
    }
    //endregion

    //region Snackbars and the menu dialog
    public void showSnackBar(String text, int duration) {
        View root = findViewById(R.id.contentRoot);
        Snackbar.make(root != null ? root : findViewById(android.R.id.content), text, duration).show();
    }

    public void showSnackBar(@StringRes int textRes, int duration) {
        showSnackBar(getString(textRes), duration);
    }

    /**
     * Shows content in a dialog without a title; one such dialog at a time.
     */
    public void showMenuDialog(View content) {
        cancelMenuDialog();
        _menuDialog = new Dialog(this);
        _menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _menuDialog.setContentView(content);
        _menuDialog.setOnDismissListener(dialog -> {
            if (_menuDialog == dialog) {
                _menuDialog = null;
            }
        });
        _menuDialog.show();
    }

    public Dialog getActiveMenuDialog() {
        return _menuDialog;
    }

    public void cancelMenuDialog() {
        if (_menuDialog != null) {
            Dialog dialog = _menuDialog;
            _menuDialog = null;
            dialog.dismiss();
        }
    }
    //endregion
}
