package company.km.syncdji.android.ui.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

/**
 * The base of every pushed tab. The tab's tag is the one it was pushed with; it closes itself with
 * {@code getParentCallback().onCloseFragment(this, bundle)}.
 */
public class FragmentTabsBase extends Fragment {

    /**
     * @return true when the tab handled the press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public Bundle getPopBundle() {
        return null;
    }

    /**
     * The parent fragment when it takes tab callbacks, else the hosting activity.
     */
    public ITabFragmentBaseCallback getParentCallback() {
        Fragment parent = getParentFragment();
        if (parent instanceof ITabFragmentBaseCallback) {
            return (ITabFragmentBaseCallback) parent;
        }
        return getActivityCallback();
    }

    /**
     * The hosting activity, or null when it takes no tab callbacks.
     */
    public ITabFragmentBaseCallback getActivityCallback() {
        Activity activity = getActivity();
        return activity instanceof ITabFragmentBaseCallback ? (ITabFragmentBaseCallback) activity : null;
    }

    /**
     * Called when the stack comes back to this tab with arguments (push mode 1, or a pop with a
     * result bundle).
     */
    public void onTabArguments(@Nullable Bundle args) {
    }
}
