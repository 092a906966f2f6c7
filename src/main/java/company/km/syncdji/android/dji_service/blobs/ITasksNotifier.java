package company.km.syncdji.android.dji_service.blobs;

/**
 * Updates one ongoing task notification.
 */
public interface ITasksNotifier {
    void update(String text, int progress);
}
