/*
 * Shows four checkboxes for the filter of one storage location and writes them back on apply. The
 * location comes from the "StorageLocation" argument and defaults to 1 when there are no arguments
 * or the key is absent. Apply copies the boxes into the view model's ListFilters for that
 * location, reruns filtering and closes with the hidden count; back closes with CANCEL and a count
 * of 0. Both paths go through close, which also reports the close to the view model.
 */
package company.km.syncdji.android.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.filter.ListFilters;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

/**
 * The "TabFilterSettings" tab: edits the filters of the list given by "StorageLocation" (1 or 6)
 * and closes with "Result" (an ECloseCode name) and "Count" (the items the filter hides).
 */
public class FragmentDjiFilters extends FragmentTabsBase {
    private CheckBox _chkPictures;
    private CheckBox _chkVideos;
    private CheckBox _chkPicked;
    private CheckBox _chkHideRejected;

    private IFragmentDjiFilterCallback getCallback() {
        return (IFragmentDjiFilterCallback) getActivityCallback();
    }

    private int getLocation() {
        Bundle args = getArguments();
        return args == null ? 1 : args.getInt("StorageLocation", 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dji_filters, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _chkPictures = view.findViewById(R.id.chkPictures);
        _chkVideos = view.findViewById(R.id.chkVideos);
        _chkPicked = view.findViewById(R.id.chkPicked);
        _chkHideRejected = view.findViewById(R.id.chkHideRejected);

        // The stored filter is copied only into a fresh view; after recreation the checkboxes
        // restore their own checked state, so unapplied edits survive.
        if (savedInstanceState == null) {
            ListFilters filters = getCallback().getViewModel().filterForLocation(getLocation());
            _chkPictures.setChecked(filters.ShowPictures);
            _chkVideos.setChecked(filters.ShowVideos);
            _chkPicked.setChecked(filters.OnlyPicked);
            _chkHideRejected.setChecked(filters.HideRejected);
        }

        view.findViewById(R.id.btnApply).setOnClickListener(v -> apply());
        view.findViewById(R.id.btnBack).setOnClickListener(v -> close(ECloseCode.CANCEL, 0));
    }

    private void apply() {
        ViewModelSync4Dji model = getCallback().getViewModel();
        // The edits reach the view model only by changing the object returned here; nothing hands
        // it back through a setter.
        ListFilters filters = model.filterForLocation(getLocation());
        filters.ShowPictures = _chkPictures.isChecked();
        filters.ShowVideos = _chkVideos.isChecked();
        filters.OnlyPicked = _chkPicked.isChecked();
        filters.HideRejected = _chkHideRejected.isChecked();
        // Rebuilds the list of the current storage, keeping its search text.
        model.updateFilters(filters.getSearch());
        // The count is read only after updateFilters has been called with the new settings.
        close(ECloseCode.APPLY, model.getHiddenByFilterItemsCount(getLocation()));
    }

    private void close(ECloseCode code, int count) {
        // Runs on both the apply and the cancel path, before the result is handed to the parent.
        getCallback().getViewModel().sendCloseFilters(getLocation(), false);
        Bundle args = new Bundle();
        // Result carries the enum name, for example "APPLY", so the receiver can turn it back with
        // ECloseCode.valueOf.
        args.putString("Result", code.name());
        args.putInt("Count", count);
        getParentCallback().onCloseFragment(this, args);
    }

    public enum ECloseCode {
        APPLY, CANCEL
    }

    /**
     * The activity must implement this interface; getCallback casts the activity callback to it to
     * reach the view model.
     */
    public interface IFragmentDjiFilterCallback extends ITabFragmentBaseCallback {
        ViewModelSync4Dji getViewModel();
    }
}
