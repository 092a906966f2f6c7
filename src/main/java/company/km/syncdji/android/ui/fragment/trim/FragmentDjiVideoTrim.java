package company.km.syncdji.android.ui.fragment.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.view_models.IViewModelVideoTrim;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;

/**
 * The video trim editor ("TAB_VIDEO_TRIM") of the gallery's current video: shows the trim info;
 * save keeps the range, back cancels.
 */
public class FragmentDjiVideoTrim extends FragmentTabsBase {
    private IViewModelVideoTrim _viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _viewModel = ((IFragmentDjiVideoTrimCallback) getParentCallback()).createVideoTrimViewModel(this);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.frag_video_trim);
        TextView info = view.findViewById(R.id.txtContent);
        _viewModel.getLiveInfo().observe(getViewLifecycleOwner(), info::setText);

        Button save = view.findViewById(R.id.btnApply);
        save.setVisibility(View.VISIBLE);
        save.setText(R.string.frag_apply);
        save.setOnClickListener(v -> {
            _viewModel.save();
            getParentCallback().onCloseFragment(this, null);
        });
        view.findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public boolean onBackPressed() {
        _viewModel.cancel();
        getParentCallback().onCloseFragment(this, null);
        return true;
    }
}
