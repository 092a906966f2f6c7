package company.km.syncdji.android.ui.list_components.media_items;

/**
 * What the list view needs for selection and preview loading; {@code category} is the location
 * (1 library, 6 device).
 */
public interface IViewMediaItemContext {
    int selectedCount();

    void setSelectMode(int category, boolean value);

    boolean isSelectMode(int category);

    void select(ModelMediaItem item);

    void select(ModelMediaGroup group);

    void selectAll(int category);

    void resumePreviewTasks();

    void suspendPreviewTasks();
}
