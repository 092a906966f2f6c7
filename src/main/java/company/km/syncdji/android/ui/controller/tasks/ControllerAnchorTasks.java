/*
 * Drives an AnchorTaskView from operation status reports. receiveStatus records whether work is
 * processing and pushes the count and ETA into the view; setEnabled records whether the anchor may
 * show. refresh combines both flags into visibility, and clicks go to the callback's openTasks.
 */
package company.km.syncdji.android.ui.controller.tasks;

import android.view.View;

import java.util.concurrent.TimeUnit;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;

/**
 * Shows the anchor while tasks are running (progress and ETA); a click opens the tasks tab.
 */
public class ControllerAnchorTasks {
    private final AnchorTaskView _view;
    private final IControllerAnchorTasksCallback _callback;
    private boolean _enabled = true;
    private boolean _running;

    public ControllerAnchorTasks(AnchorTaskView view, IControllerAnchorTasksCallback callback) {
        _view = view;
        _callback = callback;
        _view.setOnClickListener(v -> _callback.openTasks());
        // Starts hidden, since _running stays false until the first status arrives.
        refresh();
    }

    public void receiveStatus(OperationsStatus status) {
        _running = status != null && status.getState() == OperationsStatus.EOperationState.PROCESSING;
        if (_running) {
            // The ETA is rounded down to whole minutes but never shown below 1, e.g. 30 000 ms
            // gives 0 minutes and so displays 1.
            long minutes = Math.max(1, TimeUnit.MILLISECONDS.toMinutes(status.getEta()));
            String text = _view.getContext().getString(R.string.anchor_tasks_progress, status.getCurrent(), status.getTotalCount(), minutes);
            _view.setProgress(status.getCurrent(), status.getTotalCount(), text);
        }
        // A null or non-processing status hides the anchor but leaves the last progress in the
        // view.
        refresh();
    }

    /**
     * A disabled anchor stays hidden (the controls are hidden).
     */
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        refresh();
    }

    private void refresh() {
        _view.setVisibility(_enabled && _running ? View.VISIBLE : View.GONE);
    }

    public interface IControllerAnchorTasksCallback {
        void openTasks();
    }
}
