package company.km.syncdji.android.ui.fragment.hyperlapse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.view_models.IViewModelHyperlapseContext;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

/**
 * The hyperlapse editor tab ("TAB_HYPER_LAPSE") of the gallery's current hyperlapse.
 */
public class FragmentDjiHyperLapse extends FragmentTabsBase {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.frag_hyperlapse);
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentCallback().onCloseFragment(this, null));
    }

    public interface IFragmentDjiHyperlapseCallback extends ITabFragmentBaseCallback {
        IViewModelHyperlapseContext getHyperlapseContext();
    }
}
