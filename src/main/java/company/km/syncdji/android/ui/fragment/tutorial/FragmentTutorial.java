/*
 * Pages through three string resources with a next button that turns into close on the last page;
 * the page index is the only state and survives recreation through the saved instance state.
 * Opening the tab records in AppPreferences that the tutorial was shown.
 */
package company.km.syncdji.android.ui.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;

/**
 * The "TabTutorial" tab: a few pages about the app; it marks the tutorial as shown.
 */
public class FragmentTutorial extends FragmentTabsBase {
    private static final String ARG_SOURCE = "Source";
    /**
     * Page order; the page count in the title and the last-page check both follow this array's
     * length.
     */
    private static final int[] PAGES = {R.string.frag_tutorial_page_1, R.string.frag_tutorial_page_2, R.string.frag_tutorial_page_3};

    private int _page;

    public static Bundle createBundle(ETutorialSource source) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SOURCE, source.name());
        return bundle;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set when the view is created, so leaving at once with back still counts as shown.
        AppPreferences.INSTANCE.setTutorialShowed(true);
        // Restores the page after recreation; the key must match the one written in
        // onSaveInstanceState.
        _page = savedInstanceState == null ? 0 : savedInstanceState.getInt("Page");

        TextView content = view.findViewById(R.id.txtContent);
        TextView title = view.findViewById(R.id.txtTitle);
        Button next = view.findViewById(R.id.btnApply);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(v -> {
            // On the last page (index 2 of 3) next closes instead of advancing, so _page never
            // passes the array's end.
            if (_page + 1 < PAGES.length) {
                _page++;
                showPage(title, content, next);
            } else {
                close();
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(v -> close());
        showPage(title, content, next);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Page", _page);
    }

    private void showPage(TextView title, TextView content, Button next) {
        // Page numbers start from 1: index 0 is shown as 1 of 3.
        title.setText(getString(R.string.frag_tutorial_title, _page + 1, PAGES.length));
        content.setText(PAGES[_page]);
        next.setText(_page + 1 < PAGES.length ? R.string.frag_next : R.string.frag_close);
    }

    private void close() {
        getParentCallback().onCloseFragment(this, null);
    }

    /**
     * createBundle stores the constant's name, not its numeric value, so renaming a constant
     * changes the stored argument.
     */
    public enum ETutorialSource {
        Menu(1),
        Deeplink(2);

        private final int _value;

        ETutorialSource(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }
}
