/*
 * Builds the list of styles from StylesUtil, marks the current one, and fills in each row's
 * preview once the view model returns a picture of the blob. The view model comes from the parent,
 * which must implement IFragmentDjiStyleCallback and also decides through useSelectedValue whether
 * the current style is looked up. Previews live in an array shared by the adapter and the preview
 * callback, so rows drawn before the picture arrives lack an icon until the list is refreshed.
 */
package company.km.syncdji.android.ui.fragment.styles;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.view_models.ViewModelStyles;
import company.km.syncdji.android.image_styles.StylesUtil;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;

import java.util.List;

/**
 * The style editor of the gallery's current blob ("TAB_STYLE"): the styles as previews of the
 * picture; choosing one ("none" clears it) saves it on the blobs of the view model, then the tab
 * closes.
 */
public class FragmentDjiStyle extends FragmentTabsBase {
    private ViewModelStyles _viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _viewModel = ((IFragmentDjiStyleCallback) getParentCallback()).createStyleViewModel(this);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.frag_styles);

        // Each row shows the style applied to the picture; the blob's current style is marked.
        List<IBlobStyle> styles = StylesUtil.getStyles();
        // When the parent does not use the selected value, currentId is the none id, so only a
        // style whose id equals it is marked.
        IBlobStyle current = ((IFragmentDjiStyleCallback) getParentCallback()).useSelectedValue() ? _viewModel.getCurrentStyle() : null;
        String currentId = current == null ? StylesUtil.NONE_ID : current.getId();
        // One slot per style, in the order of styles; slots stay null until fetchPreview delivers
        // a bitmap.
        Bitmap[] previews = new Bitmap[styles.size()];
        ArrayAdapter<IBlobStyle> adapter = new ArrayAdapter<IBlobStyle>(requireContext(), android.R.layout.simple_list_item_1, styles) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                String id = styles.get(position).getId();
                text.setText(id.equals(currentId) ? "\u2713 " + id : id);
                // A null slot clears the left drawable, which also matters when a recycled row is
                // reused.
                text.setCompoundDrawablesWithIntrinsicBounds(previews[position] == null ? null : new BitmapDrawable(getResources(), previews[position]), null, null, null);
                return text;
            }
        };
        ListView list = view.findViewById(R.id.lstItems);
        list.setAdapter(adapter);
        _viewModel.fetchPreview(bitmap -> {
            // A null bitmap leaves every slot empty but the list is still refreshed.
            for (int i = 0; bitmap != null && i < previews.length; i++) {
                previews[i] = StylesUtil.apply(styles.get(i), bitmap);
            }
            // post runs the refresh on the list's UI thread, whatever thread delivered the bitmap.
            list.post(adapter::notifyDataSetChanged);
        });
        // The callback may run off the main thread.
        list.setOnItemClickListener((parent, item, position, id) -> _viewModel.applyStyle(styles.get(position), () -> new Handler(Looper.getMainLooper()).post(this::close)));
        view.findViewById(R.id.btnBack).setOnClickListener(v -> close());
    }

    /**
     * Shared by the back button and the posted completion of applyStyle; isAdded skips the parent
     * callback if the fragment was detached by then.
     */
    private void close() {
        if (isAdded()) {
            getParentCallback().onCloseFragment(this, null);
        }
    }
}
