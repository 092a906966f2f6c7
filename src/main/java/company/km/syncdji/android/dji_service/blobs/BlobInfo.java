/*
 * Collects a blob's display details once, at construction, and formats them as newline-separated
 * lines for the info panel. The device and duration lines are left out when unknown.
 */
package company.km.syncdji.android.dji_service.blobs;

import androidx.annotation.NonNull;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.DateTimeHelper;

/**
 * The details shown on a blob's info panel, as its text.
 */
public class BlobInfo {
    private final String _name;
    private final long _size;
    private final long _creationDate;
    private final String _deviceModel;
    private final String _duration;

    public BlobInfo(ISync4DjiContext context, IMediaBlob blob, EntityDevice device) {
        // Only a DjiBlob carries an entity file name; other blobs, or a null name, fall back to
        // the blob id.
        final String fileName = blob instanceof DjiBlob ? ((DjiBlob) blob).getEntity().FileName : null;
        final VideoInfo videoInfo = blob.getVideoInfo();
        _name = fileName != null ? fileName : blob.getId();
        _size = blob.size();
        _creationDate = blob.getCreationDate();
        // A null device or null video info leaves the field null, and toString then skips that
        // line.
        _deviceModel = device == null ? null : device.Model;
        _duration = videoInfo == null ? null : videoInfo.formatDuration();
    }

    /**
     * Lines of text: name, size, date, and the device and duration when known.
     */
    @NonNull
    @Override
    public String toString() {
        // The size is formatted by StorageUtil and the date as year-month-day hours:minutes.
        final StringBuilder text = new StringBuilder(_name)
                .append('\n').append(StorageUtil.getSizeString(_size))
                .append('\n').append(DateTimeHelper.format("yyyy-MM-dd HH:mm", _creationDate));
        if (_deviceModel != null) {
            text.append('\n').append(_deviceModel);
        }
        if (_duration != null) {
            text.append('\n').append(_duration);
        }
        return text.toString();
    }
}
