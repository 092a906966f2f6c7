package company.km.syncdji.android.ui.list_components.task_items;

/**
 * One row of the task list (a storage's task group); the tasks tab shows it as its text.
 */
public interface IModelTaskItem {
}
