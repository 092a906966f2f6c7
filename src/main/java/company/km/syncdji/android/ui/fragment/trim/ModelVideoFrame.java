package company.km.syncdji.android.ui.fragment.trim;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;

import java.io.File;

public class ModelVideoFrame implements IModelVideoFrame {
    private final IMediaBlob _blob;
    private final File _previewFile;
    private final int _second;

    public ModelVideoFrame(IMediaBlob blob, File previewFile, int second) {
        _blob = blob;
        _previewFile = previewFile;
        _second = second;
    }

    @Override
    public IMediaBlob getBlob() {
        return _blob;
    }

    @Override
    public File getPreviewFile() {
        return _previewFile;
    }

    @Override
    public int getSecond() {
        return _second;
    }
}
