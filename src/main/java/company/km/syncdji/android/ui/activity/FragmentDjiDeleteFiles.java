/*
 * Confirmation step for deleting a set of items. It asks the shared sync view model how many of
 * them are in the library and on the drone, shows a checkbox only for a place that has some, and
 * preselects the boxes from the location argument. Confirm turns the ticked boxes into a mode for
 * removeBlobs, and confirm and cancel both close the fragment through the parent callback.
 */
package company.km.syncdji.android.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

/**
 * Confirms deleting the blobs listed in "Items": from the library, from the drone, or both. The
 * "StorageLocation" argument (1 library, 6 device) only picks the default choice and may be absent
 * (the gallery sends none).
 */
public class FragmentDjiDeleteFiles extends FragmentTabsBase {

    private ArrayList<String> _items;
    private CheckBox _chkLocal;
    private CheckBox _chkDevice;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_files, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing list count as an empty selection, so the counts below get
        // an empty list instead of null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        _items = args.getStringArrayList("Items");
        if (_items == null) {
            _items = new ArrayList<>();
        }
        int location = args.getInt("StorageLocation", 0);

        ViewModelSync4Dji model = getModel();
        int local = model.selectedLocalFilesCount(_items);
        int device = model.selectedDeviceFilesCount(_items);

        ((TextView) view.findViewById(R.id.txtDeleteMessage)).setText(getString(R.string.delete_files_message, _items.size()));
        _chkLocal = view.findViewById(R.id.chkDeleteLocal);
        _chkDevice = view.findViewById(R.id.chkDeleteDevice);
        _chkLocal.setVisibility(local > 0 ? View.VISIBLE : View.GONE);
        _chkDevice.setVisibility(device > 0 ? View.VISIBLE : View.GONE);
        _chkLocal.setChecked(local > 0 && location != 6);
        // Defaults, e.g. with 3 library and 2 drone items: location 1 or 0 ticks only the library
        // box, and location 6 ticks only the drone box. With no library items the drone box is
        // ticked whatever the location.
        _chkDevice.setChecked(device > 0 && (location == 6 || local == 0));

        view.findViewById(R.id.btnDeleteConfirm).setOnClickListener(v -> onConfirm());
        view.findViewById(R.id.btnDeleteCancel).setOnClickListener(v -> close());
    }

    private ViewModelSync4Dji getModel() {
        // Scoped to the activity, so this is the same view model instance that the activity and
        // its other fragments use.
        return ViewModelProviders.of(requireActivity()).get(ViewModelSync4Dji.class);
    }

    private void onConfirm() {
        // Mode bits as in ViewModelSync4Dji.removeBlobs: 1 = library, 4 = drone.
        int mode = (_chkLocal.isChecked() ? 1 : 0) | (_chkDevice.isChecked() ? 4 : 0);
        // With both boxes clear nothing is removed and the fragment just closes.
        if (mode != 0) {
            getModel().removeBlobs(_items, mode);
        }
        close();
    }

    private void close() {
        ITabFragmentBaseCallback callback = getParentCallback();
        // Without a parent callback the fragment stays open.
        if (callback != null) {
            callback.onCloseFragment(this, null);
        }
    }

    public interface IFragmentDJIDeleteFilesCallback extends ITabFragmentBaseCallback {
    }
}
