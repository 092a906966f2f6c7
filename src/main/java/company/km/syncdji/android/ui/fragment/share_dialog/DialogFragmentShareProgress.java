package company.km.syncdji.android.ui.fragment.share_dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

/**
 * The share progress tab ("TabShareProgress" / "TAB_SHARE_PROGRESS") of the export group
 * "GroupId"; closing it leaves the export running as a task.
 */
public class DialogFragmentShareProgress extends FragmentTabsBase {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.share);
        ((TextView) view.findViewById(R.id.txtContent)).setText(R.string.frag_share_progress);
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentCallback().onCloseFragment(this, null));
    }

    public interface IFragmentShareProgressParentCallback extends ITabFragmentBaseCallback {
    }
}
