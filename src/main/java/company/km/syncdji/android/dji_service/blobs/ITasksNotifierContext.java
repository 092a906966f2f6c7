package company.km.syncdji.android.dji_service.blobs;

/**
 * Shows task notifications (the operation service).
 */
public interface ITasksNotifierContext {
    void notify(String id, String title, String text, int progress);
}
