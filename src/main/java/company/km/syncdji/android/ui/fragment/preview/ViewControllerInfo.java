/*
 * Holds the info panel's views and fills them. show sets the panel's visibility from a
 * ViewInfoState. update writes a BlobInfo's text into the name and details fields and loads the
 * gallery model's current blob as the picture. The blob comes from the model rather than from the
 * info, so update expects both to describe the same item.
 */
package company.km.syncdji.android.ui.fragment.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.blobs.BlobInfo;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.ViewModelGallery;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.image_styles.StylesUtil;

/**
 * The gallery's file-info panel ({@code R.id.fileInfoView}): shown while the info state is active,
 * with the current blob's name, picture and info.
 */
public class ViewControllerInfo {
    private final View _root;
    private final ViewModelGallery _model;
    private final ImageBinder _binder;
    private final ImageView _thumb;
    private final TextView _name;
    private final TextView _details;

    public ViewControllerInfo(View root, ViewModelGallery model, ImageBinder binder) {
        _root = root;
        _model = model;
        _binder = binder;
        _thumb = root.findViewById(R.id.imgInfoThumb);
        _name = root.findViewById(R.id.txtInfoName);
        _details = root.findViewById(R.id.txtInfoDetails);
    }

    public void show(ViewInfoState state) {
        // A null or inactive state hides the panel.
        _root.setVisibility(state != null && state.IsActive ? View.VISIBLE : View.GONE);
    }

    public void update(BlobInfo info) {
        IMediaBlob blob = _model.getBlob();
        // The info's first line is the file's name, the others its details.
        String[] lines = String.valueOf(info).split("\n", 2);
        _name.setText(lines[0]);
        _details.setText(lines.length > 1 ? lines[1] : "");
        // Only a local blob has a data file to show; otherwise the picture is cleared so one from
        // an earlier blob does not stay.
        if (blob != null && blob.isLocal()) {
            _binder.asBitmap(new BitmapImageViewTarget(_thumb), StorageUtil.getDataFile(_root.getContext(), blob.getFileIdentifier()),
                    ImageBinder.Options.panoPreview(StylesUtil.of(blob.getStyle())));
        } else {
            _thumb.setImageDrawable(null);
        }
    }

    public static class ViewInfoState {
        /**
         * Read by show; a state made with the default constructor is inactive.
         */
        public boolean IsActive;

        public ViewInfoState() {
        }

        public ViewInfoState(boolean isActive) {
            IsActive = isActive;
        }
    }
}
