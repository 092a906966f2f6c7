/*
 * Shows one carousel thumbnail: each bind sets the selection frame and click routing, but reloads
 * the picture only when the asset URL differs from the last one bound. The image view is found
 * once in onFinishInflate, so the view must be inflated before bind is called.
 */
package company.km.syncdji.android.ui.controller.purchases;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.help_classes.My;
import company.km.syncdji.android.help_classes.URLs;

/**
 * A thumbnail of the carousel (R.layout.item_beapro_thumb): the asset's picture (videos show the
 * plain background) and a frame while selected.
 */
public class AssetThumbView extends FrameLayout {
    private ImageView _image;
    private String _boundUrl;

    public AssetThumbView(Context context) {
        super(context);
    }

    public AssetThumbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AssetThumbView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _image = findViewById(R.id.imgAssetThumb);
    }

    /**
     * Click and selection state are set on every bind, so a recycled view shows the new model's
     * state even when its picture is unchanged.
     */
    public void bind(AssetThumbModel model, IThumbCallback callback) {
        setOnClickListener(v -> callback.onClick(model));
        findViewById(R.id.viewAssetThumbSelection).setVisibility(model.isSelected() ? VISIBLE : INVISIBLE);

        String url = model.getAssetConfigItem().getMainAssetUrl();
        // A repeated URL skips the reload, e.g. when only the selection changed. The first bind
        // always loads, because _boundUrl starts null and equals(null) is false.
        if (url.equals(_boundUrl)) {
            return;
        }
        _boundUrl = url;
        // Clearing first keeps the previous asset's picture from showing during the load;
        // non-image files stay on the plain background.
        _image.setImageDrawable(null);
        if (My.Device.getFileType(url) == My.Device.EFileType.IMAGE) {
            // The stored path is relative, so it is prefixed with the resources base URL before
            // loading as a bitmap.
            callback.getImageBinder().asBitmapInternal(new BitmapImageViewTarget(_image), Uri.parse(URLs.getResourcesUrl() + url), ImageBinder.Options.ADS_CONTENT);
        }
    }

    public interface IThumbCallback {
        ImageBinder getImageBinder();

        void onClick(AssetThumbModel assetItem);
    }
}
