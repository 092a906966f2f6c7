/*
 * Edits a hyperlapse's stored parameters in place: setFramesCount writes straight into the held
 * BlobDataHyperLapse, and toString serializes that same object, so the output reflects every
 * earlier change.
 */
package company.km.syncdji.android.dji_service.blobs.timelapse;

import com.google.gson.reflect.TypeToken;

import company.km.syncdji.android.data_access_layer.GsonUtil;

import java.lang.reflect.Type;

/**
 * Editor over a hyperlapse's stored parameters and its start frame.
 */
public class HyperlapseDataEditor implements IHyperlapseParamsEditor {
    /**
     * The Gson type used in toString to serialize the held parameters.
     */
    public static final Type TYPE = new TypeToken<BlobDataHyperLapse>() {}.getType();

    private final BlobDataHyperLapse _data;
    private final String _startFrame;

    public HyperlapseDataEditor(BlobDataHyperLapse data, String startFrame) {
        _data = data;
        _startFrame = startFrame;
    }

    @Override
    public BlobDataHyperLapse getData() {
        return _data;
    }

    @Override
    public String getStartFrame() {
        return _startFrame;
    }

    @Override
    public int getFramesCount() {
        return _data.FramesCount;
    }

    @Override
    public void setFramesCount(int count) {
        _data.FramesCount = count;
    }

    @Override
    public String toString() {
        return GsonUtil.toJson(_data, TYPE);
    }
}
