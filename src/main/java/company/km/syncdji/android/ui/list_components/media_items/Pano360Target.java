/*
 * A Glide CustomTarget that forwards each decoded Bitmap into a VrPanoramaView together with the
 * options fixed at construction. The implicit super() call uses CustomTarget's no-argument
 * constructor, so Glide loads the image at its original size.
 */
package company.km.syncdji.android.ui.list_components.media_items;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

/**
 * Hands a loaded bitmap to the 360° panorama view.
 */
public class Pano360Target extends CustomTarget<Bitmap> {
    private final VrPanoramaView _view;
    private final VrPanoramaView.Options _options;

    public Pano360Target(VrPanoramaView view, VrPanoramaView.Options options) {
        _view = view;
        _options = options;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        _view.loadImageFromBitmap(resource, _options);
    }

    /**
     * Left empty because the target stores no bitmap or placeholder of its own that would need
     * dropping when Glide clears the request.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
