/*
 * Shows a drone panorama taken from the parent callback's originalBlob, or closes itself when
 * there is none. A 360 blob is drawn by the VR panorama widget, and a 30 ms loop copies the
 * viewer's yaw onto the point indicator. Any other blob is drawn in the panning image view, whose
 * scroll callback turns the indicator through a half circle. Whichever view stays visible decides
 * the mode: pause, resume and shutdown of the VR widget run only while the image view is not
 * VISIBLE. The header menu offers share, which is handed to the parent, and a help page.
 */
package company.km.syncdji.android.ui.fragment.panorama;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.image_styles.StylesUtil;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.ActivityUtils;
import company.km.syncdji.android.ui.custom.PanoPointView;
import company.km.syncdji.android.ui.fragment.base.FragmentSync4Dji;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;
import company.km.syncdji.android.ui.fragment.panorama.pano_views.PanoramaImageView;
import company.km.syncdji.android.ui.list_components.media_items.Pano360Target;
import company.km.syncdji.android.ui.menu.MenuPopup;

import java.io.File;

public class FragmentPanoramaPreview extends FragmentSync4Dji implements PanoramaImageView.OnPanoramaScrollListener {

    /**
     * Glide target that writes the decoded bitmap into the panning image view; it is created only
     * on the non-360 path.
     */
    private BitmapImageViewTarget _pano180Target;

    @Override
    public void onScrolled(PanoramaImageView who, float progress) {
        _pointView.setRotation((1+progress) * 90);
    }

    /**
     * Ordinals double as menu item ids (NONE 0, SHARE 1, SUPPORT 2), so reordering the constants
     * changes which item does what.
     */
    enum EAction {
        NONE, SHARE,
        SUPPORT,
    }

    private VrPanoramaView mVRPanoramaView;
    private PanoPointView _pointView;
    private PanoramaImageView _panoramaImageView;
    private TextView _subtitle;
    private Pano360Target _pano360Target;
    private ImageBinder _imageBinder;

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panorama_preview, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up and the binder built before setupPano, which uses both.
        initViews(view);
        _imageBinder = new ImageBinder(this);
        // With no blob nothing is loaded, and the close is posted 10 ms later instead of being run
        // from inside onViewCreated.
        if (!setupPano()) view.postDelayed(() -> getParentCallback().onCloseFragment(this, null), 10);
    }

    /**
     * Returns false only when the parent has no blob. Each branch hides the view it does not use,
     * and that hidden state is what the lifecycle methods test later.
     */
    private boolean setupPano() {
        IMediaBlob mediaBlob = getParentCallback().originalBlob();
        boolean result = mediaBlob != null;
        if (result){
            if (mediaBlob.is360Pano()){
                _subtitle.setText(ContextHelper.getString(R.string.pano_type_360));
                loadPhotoSphere(mediaBlob);
                // Hiding the image view is what marks 360 mode for onPause, onResumeContent and
                // onDestroy.
                _panoramaImageView.setVisibility(View.GONE);
            } else {
                mVRPanoramaView.setVisibility(View.GONE);
                _subtitle.setText(ContextHelper.getString(R.string.pano_type_180));
                // The half circle matches the 0 to 180 degree range that onScrolled produces.
                // Scrollbar off and normal direction are set before the load, so the first draw
                // already uses them.
                _pointView.setHalfCircle(true);
                _panoramaImageView.setEnablePanoramaMode(true);
                _panoramaImageView.setEnableScrollbar(false);
                _panoramaImageView.setInvertScrollDirection(false);
                loadPhoto180(mediaBlob);
            }

        }
        return result;
    }

    private void initViews(View view) {
        mVRPanoramaView = view.findViewById(R.id.vrPanoramaView);
        _pointView = view.findViewById(R.id.point_view);
        _panoramaImageView = view.findViewById(R.id.panorama_image_view);
        _subtitle = view.findViewById(R.id.title_header_subtitle);
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentCallback().onCloseFragment(this, null));
        view.findViewById(R.id.context_menu).setOnClickListener(v ->  showMenu(v));
    }

    @Override public void onPause() {
        super.onPause();
        // The image view is VISIBLE only in 180 mode, where the VR widget is hidden and never
        // loaded.
        if (_panoramaImageView.getVisibility() != View.VISIBLE) {
            mVRPanoramaView.pauseRendering();
        }
    }

    @Override protected void onResumeContent() {
        super.onResumeContent();
        if (_panoramaImageView.getVisibility() != View.VISIBLE) {
            mVRPanoramaView.resumeRendering();
        }
    }

    @Override public void onDestroyView() {
        // This stops the 30 ms rotation loop. The callback can be removed only while a view is
        // still attached, so before onDestroy, where getView() is already null.
        if (_rotationUpdater != null) {
            View view = getView();
            if (view != null) {
                view.removeCallbacks(_rotationUpdater);
            }
        }
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        // Shutdown runs only in 360 mode. It reads the view fields, so it relies on onViewCreated
        // having run.
        if (_panoramaImageView.getVisibility() != View.VISIBLE) {
            mVRPanoramaView.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Built by the first startUpdateRotation call and then kept, so onDestroyView can remove the
     * exact instance it posted; it stays null in 180 mode.
     */
    private Runnable _rotationUpdater;
    /**
     * Non-null only while a context menu is open; onPopupMenuClosed clears it.
     */
    private MenuPopup _menuPopup;

    private void loadPhoto180(IMediaBlob mediaBlob) {
        // The scroll listener is set before the load starts. The indicator is put at 90 degrees,
        // the value onScrolled gives for a centred progress of 0.
        _pano180Target = new BitmapImageViewTarget(_panoramaImageView);
        _panoramaImageView.setOnPanoramaScrollListener(this);
        _imageBinder.asBitmap(_pano180Target, getOriginalFile(mediaBlob), ImageBinder.Options.panoPreview(getBlobStyle(mediaBlob)));
        _pointView.setRotation(90);
    }

    /**
     * The runnable reschedules itself every 30 ms, about 33 updates a second, for as long as
     * getView() is non-null. It is built once and reused, so removeCallbacks in onDestroyView
     * matches the same instance.
     */
    private void startUpdateRotation() {
        if (_rotationUpdater == null) {
            _rotationUpdater = () -> {
                // getHeadRotation fills the array with yaw and pitch in degrees, and only the yaw
                // at index 0 turns the indicator. A fresh array is made on each tick.
                float[] eulerAngles = new float[2];
                mVRPanoramaView.getHeadRotation(eulerAngles);
                _pointView.setRotation(eulerAngles[0]);
                startUpdateRotation();
            };
        }
        View view = getView();
        if (view != null) view.postDelayed(_rotationUpdater, 30);
    }

    private void loadPhotoSphere(IMediaBlob mediaBlob){
        VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
        try {
            // TYPE_MONO means the source is one panorama image, not a stereo pair. The embedded
            // mode and the disabled buttons keep the widget inside this layout.
            panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
            mVRPanoramaView.setDisplayMode(VrPanoramaView.DisplayMode.EMBEDDED);
            mVRPanoramaView.setFullscreenButtonEnabled(false);
            mVRPanoramaView.setStereoModeButtonEnabled(false);
            mVRPanoramaView.setInfoButtonEnabled(false);
            _pano360Target = new Pano360Target(mVRPanoramaView, panoOptions);
            _imageBinder.asBitmap(_pano360Target, getOriginalFile(mediaBlob), ImageBinder.Options.panoPreview(getBlobStyle(mediaBlob)));
            startUpdateRotation();
        } catch (Exception ex){
            LogWriter.e(ex);
        }
    }

    private void showMenu(View view) {
        // Each open builds a new popup.
        _menuPopup = new MenuPopup(new MenuPopup.IContextMenuListener() {
            @Override
            public void onContextMenuItemSelected(int position) {
                // position is read as an EAction ordinal. NONE does nothing, and a value outside
                // 0..2 throws ArrayIndexOutOfBoundsException.
                EAction action = EAction.values()[position];
                if (action == EAction.SHARE) {
                    getParentCallback().sharePano();
                } else if (action == EAction.SUPPORT) {
                    openHelp();
                }
            }

            @Override
            public void onPopupMenuClosed() {
                _menuPopup = null;
            }
        });
        _menuPopup.addMenuItem(EAction.SHARE.ordinal(), R.drawable.ic_share, ContextHelper.getString(R.string.share).toUpperCase());
        _menuPopup.addMenuItem(EAction.SUPPORT.ordinal(), R.drawable.ic_menu_support, ContextHelper.getString(R.string.support).toUpperCase());
        // The activity callback must be an Activity, or the cast throws ClassCastException.
        _menuPopup.show((Activity) getActivityCallback(), view);
    }

    private File getOriginalFile(IMediaBlob mediaBlob){
        // The blob's file identifier picks the locally stored original file, which both loaders
        // decode.
        return StorageUtil.getDataFile(getContext(), mediaBlob.getFileIdentifier());
    }

    private IBlobStyle getBlobStyle(IMediaBlob mediaBlob){
        return StylesUtil.of(mediaBlob.getStyle());
    }

    /**
     * The parent of this fragment must implement this: originalBlob supplies what to show, and
     * sharePano handles the share item.
     */
    public interface IFragmentPanoramaCallback extends ITabFragmentBaseCallback {
        void sharePano();
        IMediaBlob originalBlob();
    }

    @Override
    public IFragmentPanoramaCallback getParentCallback() {
        // Narrows the base callback; a parent that does not implement IFragmentPanoramaCallback
        // makes this throw ClassCastException.
        return (IFragmentPanoramaCallback) super.getParentCallback();
    }

    public void openHelp(){
        // Starts the in-app browser on a fixed help page about sharing a panorama, through the
        // shared transition helper.
        ActivityUtils.startActivityWithTransition(this, (activity) -> ActivitySimpleBrowser.createIntent(activity, "https://www.help-site.example/how-to-share-panorama-to-facebook"));
    }
}
