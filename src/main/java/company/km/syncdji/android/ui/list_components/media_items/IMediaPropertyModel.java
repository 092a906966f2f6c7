/*
 * Declares a single hook that applies a new UpdateBlobStatesModel state to a media model.
 */
package company.km.syncdji.android.ui.list_components.media_items;

import company.km.syncdji.android.model.UpdateBlobStatesModel;

public interface IMediaPropertyModel {
    void setupParameters(UpdateBlobStatesModel newState);
}
