package company.km.syncdji.android.dji_service.view_models;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;

/**
 * What the hyperlapse editor reads from the gallery: the hyperlapse being edited and the main
 * model.
 */
public interface IViewModelHyperlapseContext {
    IMediaBlob getBlob();

    ViewModelSync4Dji getMainModel();
}
