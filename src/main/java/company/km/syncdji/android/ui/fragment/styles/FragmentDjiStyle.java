package company.km.syncdji.android.ui.fragment.styles;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The style editor of the gallery's current blob ("TAB_STYLE"): choosing a style ("none" clears
 * it) saves it on the blobs of the view model, then the tab closes.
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

        List<IBlobStyle> styles = StylesUtil.getStyles();
        List<String> names = new ArrayList<>();
        for (IBlobStyle style : styles) {
            names.add(style.getId());
        }
        ListView list = view.findViewById(R.id.lstItems);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        // The callback may run off the main thread.
        list.setOnItemClickListener((parent, item, position, id) -> _viewModel.applyStyle(styles.get(position), () -> new Handler(Looper.getMainLooper()).post(this::close)));
        view.findViewById(R.id.btnBack).setOnClickListener(v -> close());
    }

    private void close() {
        if (isAdded()) {
            getParentCallback().onCloseFragment(this, null);
        }
    }
}
