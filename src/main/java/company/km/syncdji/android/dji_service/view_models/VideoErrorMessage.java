package company.km.syncdji.android.dji_service.view_models;

import java.io.File;

/**
 * Why a video cannot be played, with the preview image to show instead.
 */
public class VideoErrorMessage {
    private final String _title;
    private final String _message;
    private final File _previewFile;

    public VideoErrorMessage(String title, String message, File previewFile) {
        _title = title;
        _message = message;
        _previewFile = previewFile;
    }

    public String getTitle() {
        return _title;
    }

    public String getMessage() {
        return _message;
    }

    public File getPreviewFile() {
        return _previewFile;
    }
}
