package company.km.syncdji.android.dji_service.view_models;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;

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

    /** Saves the style (null or "none" clears it) on every blob; the callback runs when done. */
    public void applyStyle(IBlobStyle style, Functions.IAction callback) {
        _mainModel.editStyle(_blobs, style, callback);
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
