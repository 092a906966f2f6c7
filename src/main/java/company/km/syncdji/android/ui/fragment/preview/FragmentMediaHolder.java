/*
 * One pager page that shows the gallery item at its argument position, read afresh from the
 * parent's ViewModelGallery on each use. bindImage uses the local data file when the blob is
 * local. Otherwise it asks for both a thumbnail and a preview and shows whichever arrives, with
 * the preview taking precedence. Touches pass through a ScaleGestureDetector that scales the image
 * between 1x and 4x and, through the parent fragment callback, locks paging while the image is
 * zoomed. An ExoPlayer exists only between playVideo and releasePlayer, and onPause, onBackPressed
 * and onEditorOpening all release it.
 */
package company.km.syncdji.android.ui.fragment.preview;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.ViewModelGallery;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.image_styles.StylesUtil;

import java.io.File;
import java.util.List;

/**
 * One gallery page: the picture (or a video's poster, with a play button for a local video), and
 * an "open" button for panoramas and hyperlapses. A tap toggles the gallery controls; a pinch
 * zooms the picture.
 */
public class FragmentMediaHolder extends Fragment {
    /**
     * Bundle key for this page's index into the gallery content list.
     */
    private static final String ARG_POSITION = "Position";

    private ImageView _image;
    private View _btnPlay;
    private View _btnOpen;
    private PlayerView _playerView;
    /**
     * Non-null only while a video plays; releasePlayer sets it back to null.
     */
    private SimpleExoPlayer _player;
    /**
     * Set by bindImage: true when the picture came from the local file rather than from a
     * thumbnail.
     */
    private boolean _preparedWithLocal;

    /**
     * The position is kept in the arguments so the page still knows its item when the fragment is
     * recreated.
     */
    static FragmentMediaHolder newInstance(int position) {
        FragmentMediaHolder fragment = new FragmentMediaHolder();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_holder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _image = view.findViewById(R.id.imgPreview);
        _btnPlay = view.findViewById(R.id.btnPlay);
        _btnOpen = view.findViewById(R.id.btnOpen);
        _playerView = view.findViewById(R.id.playerView);

        // A plain tap asks the parent to toggle the gallery controls.
        _image.setOnClickListener(v -> getCallback().toggleControllerVisibility(this));
        ScaleGestureDetector zoom = new ScaleGestureDetector(requireContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current scale times the pinch factor, kept within 1 to 4.
                // For example, 3.5 times 1.5 gives 5.25, which is stored as 4.
                float scale = Math.max(1f, Math.min(4f, _image.getScaleX() * detector.getScaleFactor()));
                _image.setScaleX(scale);
                _image.setScaleY(scale);
                // Paging stays locked while the picture is zoomed in.
                getCallback().setEnableScroll(scale == 1f);
                return true;
            }
        });
        _image.setOnTouchListener((v, event) -> {
            // Measured in the parent's coordinates, which the zoom itself does not change.
            MotionEvent unscaled = MotionEvent.obtain(event);
            unscaled.transform(v.getMatrix());
            zoom.onTouchEvent(unscaled);
            // A second finger makes the gesture a zoom: no page swipe and no tap.
            boolean isZoom = event.getPointerCount() > 1;
            if (isZoom) {
                // Keeps the pager from taking over the rest of the gesture as a swipe.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Sending a cancel to the view's own handler drops any pending click, so lifting
                // the fingers after a pinch does not toggle the controls.
                unscaled.setAction(MotionEvent.ACTION_CANCEL);
                v.onTouchEvent(unscaled);
            }
            unscaled.recycle();
            // Returning false for a single finger lets the image's normal click handling see the
            // touch, so taps still work.
            return isZoom;
        });
        _btnPlay.setOnClickListener(v -> playVideo());
        _btnOpen.setOnClickListener(v -> {
            IModelGalleryItem item = getItem();
            if (item != null) {
                getCallback().tryToOpen(item);
            }
        });
        // Binds after the views are found; bindImage returns early while _image is still null.
        bindImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the player each time the page pauses. Because the adapter resumes only the current
        // page, swiping away also pauses it.
        releasePlayer();
    }

    private IFragmentImageHolderCallback getCallback() {
        // The parent fragment must implement IFragmentImageHolderCallback, or this cast fails.
        return (IFragmentImageHolderCallback) getParentFragment();
    }

    public IModelGalleryItem getItem() {
        ViewModelGallery model = getCallback().getViewModel();
        // Gives null when the model is missing, its list is not loaded yet, or the position is
        // past the end; for example, position 5 on a 5-item list.
        List<IModelGalleryItem> items = model == null ? null : model.getContentLiveData().getValue();
        int position = requireArguments().getInt(ARG_POSITION);
        return items == null || position >= items.size() ? null : items.get(position);
    }

    /**
     * @return true when the page shows the blob's local file.
     */
    public boolean isPreparedWithLocal() {
        return _preparedWithLocal;
    }

    /**
     * Binds the picture, from the local file when there is one, else from the drone's thumbnail.
     */
    public void bindImage() {
        IModelGalleryItem item = getItem();
        if (item == null || _image == null) {
            return;
        }

        IMediaBlob blob = item.getBlob();
        boolean isLocal = blob.isLocal();
        boolean isOpenable = blob.isPano() || item.isHyperLapse();
        // Play is shown only for local videos, because playVideo plays the local data file.
        _btnPlay.setVisibility(item.isVideo() && isLocal ? View.VISIBLE : View.GONE);
        _btnOpen.setVisibility(isOpenable ? View.VISIBLE : View.GONE);

        _preparedWithLocal = isLocal;
        if (isLocal) {
            loadFile(StorageUtil.getDataFile(requireContext(), blob.getFileIdentifier()), blob);
        } else {
            File thumbDir = StorageUtil.getThumbDir(requireContext());
            // A one-element array shared by both callbacks, so they can record that the preview
            // has been shown.
            boolean[] previewShown = new boolean[1];
            // The thumbnail comes from the main model and the preview from the gallery model, and
            // either may answer first.
            getCallback().getViewModel().getMainModel().fetchThumbnail(blob, thumb -> showThumb(thumbDir, thumb, blob, previewShown, false));
            getCallback().getViewModel().fetchPreview(blob, thumb -> showThumb(thumbDir, thumb, blob, previewShown, true));
        }
    }

    /** Shows the thumbnail until the preview is shown. */
    private void showThumb(File thumbDir, ThumbFile thumb, IMediaBlob blob, boolean[] previewShown, boolean preview) {
        View view = getView();
        // Drops answers that arrive after the view is gone or that carry no file.
        if (view != null && thumb != null) {
            // Posting runs the flag check and the load on the UI thread, in the order the answers
            // arrive.
            view.post(() -> {
                // A preview always loads, but a thumbnail loads only while no preview has. For
                // example, if the preview arrives first it sets the flag, and the later thumbnail
                // is skipped.
                if (preview || !previewShown[0]) {
                    previewShown[0] |= preview;
                    loadFile(new File(thumbDir, thumb.getName()), blob);
                }
            });
        }
    }

    private void loadFile(File file, IMediaBlob blob) {
        // Loads can come from posted callbacks that run after the view was destroyed.
        if (getView() == null) {
            return;
        }
        ImageBinder binder = getCallback().getImageBinder();
        binder.asBitmap(new BitmapImageViewTarget(_image), file, ImageBinder.Options.panoPreview(StylesUtil.of(blob.getStyle())));
    }

    private void playVideo() {
        IModelGalleryItem item = getItem();
        if (item == null || !item.getBlob().isLocal()) {
            return;
        }

        // Releases any earlier player first, so only one exists at a time.
        releasePlayer();
        File file = StorageUtil.getDataFile(requireContext(), item.getBlob().getFileIdentifier());
        _player = new SimpleExoPlayer.Builder(requireContext()).build();
        _playerView.setPlayer(_player);
        _playerView.setVisibility(View.VISIBLE);
        _btnPlay.setVisibility(View.GONE);
        _player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
        _player.prepare();
        _player.play();
    }

    private void releasePlayer() {
        if (_player == null) {
            return;
        }
        // Detaches the player from the view before releasing it, so the view never holds a
        // released player.
        _playerView.setPlayer(null);
        _playerView.setVisibility(View.GONE);
        _player.release();
        _player = null;
        IModelGalleryItem item = getItem();
        // Restores the play button using the same rule as bindImage.
        _btnPlay.setVisibility(item != null && item.isVideo() && item.getBlob().isLocal() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called before the trim editor opens: the editor plays the video itself.
     */
    public void onEditorOpening() {
        releasePlayer();
    }

    /**
     * Reloads the page after an editor (hyperlapse, styles) closed; {@code args} is the closing
     * tab's bundle and may be null.
     */
    public void onRefreshContent(@Nullable Bundle args) {
        // args is not used; the page simply rebinds from its current item.
        bindImage();
    }

    /**
     * @return true when the press was consumed (a playing video stops).
     */
    public boolean onBackPressed() {
        // Only a playing video consumes the press; otherwise the caller handles back.
        if (_player != null) {
            releasePlayer();
            return true;
        }
        return false;
    }

    public interface IFragmentImageHolderCallback {
        ViewModelGallery getViewModel();

        ImageBinder getImageBinder();

        void setEnableScroll(boolean isEnable);

        void setControllerVisibility(Fragment fragment, boolean isVisible);

        boolean getControllerVisibility();

        void toggleControllerVisibility(Fragment fragment);

        void tryToOpen(IModelGalleryItem model);
    }
}
