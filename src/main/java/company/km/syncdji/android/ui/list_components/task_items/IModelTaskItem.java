package company.km.syncdji.android.ui.list_components.task_items;

import company.km.syncdji.android.dji_service.extensions.OperationsStatus;

/**
 * One row of the task list (a storage's task group).
 */
public interface IModelTaskItem {
    String getTitle();

    OperationsStatus.EOperationState getState();

    /**
     * 0 to 100.
     */
    int getProgress();
}
