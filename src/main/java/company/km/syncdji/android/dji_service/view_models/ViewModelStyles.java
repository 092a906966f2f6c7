package company.km.syncdji.android.dji_service.view_models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.image_styles.StylesUtil;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The style editor's model over the blobs being styled; scoped to the editor fragment.
 */
public class ViewModelStyles extends ViewModel {
    @Inject
    IAnalyticsHelper AnalyticsHelper;

    private final ViewModelSync4Dji _mainModel;
    private final List<IMediaBlob> _blobs;
    private final boolean _isGrid;

    private ViewModelStyles(ViewModelSync4Dji mainModel, List<IMediaBlob> blobs, boolean isGrid) {
        ProgramController.getFullInitComponent().inject(this);

        _mainModel = mainModel;
        _blobs = blobs != null ? blobs : new ArrayList<>();
        _isGrid = isGrid;
    }

    public List<IMediaBlob> getBlobs() {
        return _blobs;
    }

    /** True when the editor is the style grid (several blobs), false for the single-blob editor. */
    public boolean isGrid() {
        return _isGrid;
    }

    /**
     * Saves the style (null or "none" clears it) on every blob; then the list re-applies its
     * filters, so it shows the style mark, and the callback runs.
     */
    public void applyStyle(IBlobStyle style, Functions.IAction callback) {
        _mainModel.editStyle(_blobs, style, () -> {
            _mainModel.updateFilters(_mainModel.currentFilter().getSearch());
            callback.run();
        });
    }

    /** The style of the first blob; null when it has none. */
    public IBlobStyle getCurrentStyle() {
        return _blobs.isEmpty() ? null : StylesUtil.of(_blobs.get(0).getStyle());
    }

    /**
     * The thumbnail of the first picture that is not RAW, for the style previews; the result runs
     * off the main thread, not at all without such a picture.
     */
    public void fetchPreview(Functions.IAction1<Bitmap> result) {
        IMediaBlob blob = Functions.find(_blobs, item -> item.isPicture() && !item.isRAW());
        if (blob != null) {
            _mainModel.fetchThumbnail(blob, thumb -> {
                try (InputStream in = new FileInputStream(new File(StorageUtil.getThumbDir(ContextHelper.getContext()), thumb.getName()))) {
                    result.run(BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    result.run(null);
                }
            });
        }
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final ViewModelSync4Dji _mainModel;
        private final List<IMediaBlob> _blobs;
        private final boolean _isGrid;

        public Factory(ViewModelSync4Dji main, List<IMediaBlob> blobs, boolean isGrid) {
            _mainModel = main;
            _blobs = blobs;
            _isGrid = isGrid;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ViewModelStyles(_mainModel, _blobs, _isGrid);
        }
    }
}
