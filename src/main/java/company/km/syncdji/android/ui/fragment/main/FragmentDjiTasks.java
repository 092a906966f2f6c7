/*
 * Shows the view model's task list in a ListView, one row per task with its title, state text,
 * progress bar and a cancel button. onViewCreated wires the adapter, the back button and two
 * observers. getTasks replaces the adapter's whole content on each new list, while
 * getLiveTasksStatus only redraws the existing rows. The view model comes from the activity
 * callback, and sendTasksOpened is sent on a fresh creation but not on a restore.
 */
package company.km.syncdji.android.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.blobs.OperationGroup;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;
import company.km.syncdji.android.ui.list_components.task_items.IModelTaskItem;

import java.util.List;

/**
 * The "TabMainTasks" tab: the task groups of every storage, newest first, as the operations
 * manager lists them, with their state and progress; cancel stops a group and forgets it.
 */
public class FragmentDjiTasks extends FragmentTabsBase {
    /**
     * Holds the current task list; onTasks refills it, and status changes only redraw it.
     */
    private ArrayAdapter<IModelTaskItem> _adapter;

    /**
     * The activity must implement IFragmentDjiTasksCallback, or this cast throws
     * ClassCastException.
     */
    private IFragmentDjiTasksCallback getCallback() {
        return (IFragmentDjiTasksCallback) getActivityCallback();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dji_tasks, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewModelSync4Dji model = getCallback().getViewModel();
        // A null saved state means a first creation, so a recreation after rotation does not
        // report the opening again.
        if (savedInstanceState == null) {
            model.sendTasksOpened();
        }

        // Indexed by the task state's ordinal, so the array needs one entry per state, in the
        // enum's order.
        String[] states = getResources().getStringArray(R.array.task_states);
        _adapter = new ArrayAdapter<IModelTaskItem>(requireContext(), R.layout.item_task) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                // Reuses the recycled row when the list passes one, and inflates a new one only
                // otherwise.
                row = row != null ? row : LayoutInflater.from(getContext()).inflate(R.layout.item_task, parent, false);
                IModelTaskItem item = getItem(position);
                ((TextView) row.findViewById(R.id.txtTitle)).setText(item.getTitle());
                ((TextView) row.findViewById(R.id.txtState)).setText(states[item.getState().ordinal()]);
                ((ProgressBar) row.findViewById(R.id.prgTask)).setProgress(item.getProgress());
                // The listener is set again on every bind so that a recycled row cancels the item
                // it now shows. The cast requires each task item to be an OperationGroup.
                row.findViewById(R.id.btnCancel).setOnClickListener(v -> model.cancelOperations((OperationGroup) item));
                return row;
            }
        };
        ListView list = view.findViewById(R.id.lstTasks);
        list.setAdapter(_adapter);
        // txtEmpty is shown in place of the list while the adapter holds no rows.
        list.setEmptyView(view.findViewById(R.id.txtEmpty));
        // Closes the tab with a null result bundle.
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentCallback().onCloseFragment(this, null));

        // Tied to the view lifecycle, so updates stop when the view is destroyed and never reach
        // an adapter from an old view.
        model.getTasks().observe(getViewLifecycleOwner(), this::onTasks);
        // States and progress change without a new list; the overall status follows them.
        model.getLiveTasksStatus().observe(getViewLifecycleOwner(), status -> _adapter.notifyDataSetChanged());
    }

    /**
     * A null list only clears the rows, which leaves the empty view showing.
     */
    private void onTasks(List<IModelTaskItem> tasks) {
        _adapter.clear();
        if (tasks != null) {
            _adapter.addAll(tasks);
        }
    }

    public interface IFragmentDjiTasksCallback extends ITabFragmentBaseCallback {
        ViewModelSync4Dji getViewModel();
    }
}
