/*
 * Wires a trim view model, obtained from the parent, to a player, a frame strip and a range
 * slider. The view model pushes info text, the frame list, the playback position and playback
 * errors through LiveData; the fragment renders them and forwards user actions back through save,
 * saveAndStartTask, cancel and updateRange. Frame bitmaps are decoded on one background thread
 * created in onViewCreated and shut down in onDestroyView, and each result is posted back to the
 * main thread. The strip and the position marker share one geometry: each frame is 48 dp tall and
 * 16:9 wide, so one second of video maps to one frame width.
 */
package company.km.syncdji.android.ui.fragment.trim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.slider.RangeSlider;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.view_models.IViewModelVideoTrim;
import company.km.syncdji.android.dji_service.view_models.VideoFramesContent;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video trim editor ("TAB_VIDEO_TRIM") of the gallery's current video: the preview plays
 * inside the range, the slider moves the range over the strip of one frame per second; save keeps
 * the range, save-and-trim also queues the trim task, back cancels.
 */
public class FragmentDjiVideoTrim extends FragmentTabsBase {
    private IViewModelVideoTrim _viewModel;
    /**
     * Single worker thread, so frames decode one after another in queue order.
     */
    private ExecutorService _frameLoader;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_trim, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _viewModel = ((IFragmentDjiVideoTrimCallback) getParentCallback()).createVideoTrimViewModel(this);
        _frameLoader = Executors.newSingleThreadExecutor();
        _viewModel.getLiveInfo().observe(getViewLifecycleOwner(), ((TextView) view.findViewById(R.id.txtContent))::setText);
        _viewModel.getLiveContent().observe(getViewLifecycleOwner(), this::showContent);
        _viewModel.getLiveVideoFrame().observe(getViewLifecycleOwner(), this::showFrameMarker);
        // getCurrent is divided by 1000 to give the seconds showFrameMarker takes; no info hides
        // the marker by passing -1.
        _viewModel.getLiveVideoInfo().observe(getViewLifecycleOwner(), info -> showFrameMarker(info == null ? -1f : info.getCurrent() / 1000f));
        // On a playback error the player area shows the error text and a still preview decoded off
        // the main thread, and the play button is hidden.
        _viewModel.getLiveVideoPlaybackSupported().observe(getViewLifecycleOwner(), error -> {
            TextView text = view.findViewById(R.id.txtError);
            text.setText(error.getTitle() + "\n" + error.getMessage());
            text.setVisibility(View.VISIBLE);
            ImageView preview = view.findViewById(R.id.imgPreview);
            _frameLoader.execute(() -> showBitmap(preview, BitmapFactory.decodeFile(error.getPreviewFile().getPath())));
            preview.setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnPlay).setVisibility(View.GONE);
        });
        View player = view.findViewById(R.id.playerView);
        // The player view is prepared before any play click can reach playVideo.
        _viewModel.prepare(player);
        view.findViewById(R.id.btnPlay).setOnClickListener(v -> _viewModel.playVideo(player));
        // Save and save-and-start differ only in the view model call; both close the tab without
        // calling cancel.
        view.findViewById(R.id.btnApply).setOnClickListener(v -> {
            _viewModel.save();
            getParentCallback().onCloseFragment(this, null);
        });
        view.findViewById(R.id.btnStart).setOnClickListener(v -> {
            _viewModel.saveAndStartTask();
            getParentCallback().onCloseFragment(this, null);
        });
        view.findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onDestroyView() {
        // shutdownNow interrupts the running decode and drops queued ones before the view goes
        // away.
        _frameLoader.shutdownNow();
        super.onDestroyView();
    }

    private void showContent(VideoFramesContent<IModelVideoFrame> content) {
        final View view = getView();
        final LinearLayout strip = view.findViewById(R.id.lstFrames);
        // 48 dp in pixels; at density 2 size is 96 and each thumbnail is 96 * 16 / 9 = 170 px
        // wide.
        final int size = (int) (48 * getResources().getDisplayMetrics().density);
        // New content replaces the strip rather than appending to it.
        strip.removeAllViews();
        for (IModelVideoFrame frame : content.getFrames()) {
            ImageView image = new ImageView(requireContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            strip.addView(image, new LinearLayout.LayoutParams(size * 16 / 9, size));
            // A frame that throws is logged and left blank; the remaining frames still load.
            _frameLoader.execute(() -> {
                try {
                    showBitmap(image, frame.loadBitmap(size));
                } catch (Exception e) {
                    LogWriter.e(e);
                }
            });
        }
        RangeSlider slider = view.findViewById(R.id.sliderRange);
        slider.setValueTo(content.getTotalSeconds());
        // The slider spans 0 to the total seconds and keeps its two thumbs at least one second
        // apart.
        slider.setMinSeparationValue(1);
        slider.setValues((float) content.getStartSeconds(), (float) content.getEndSeconds());
        slider.addOnChangeListener((s, value, fromUser) -> {
            // Thumb values are floats, so they are rounded to whole seconds before reaching the
            // view model, e.g. 12.6 becomes 13.
            _viewModel.updateRange(Math.round(s.getValues().get(0)), Math.round(s.getValues().get(1)), false);
            showRange(content);
        });
        showRange(content);
    }

    private void showRange(VideoFramesContent<IModelVideoFrame> content) {
        final int start = content.getStartSeconds();
        final int end = content.getEndSeconds();
        ((TextView) getView().findViewById(R.id.txtRange)).setText(getString(R.string.frag_trim_range, time(start), time(end), time(end - start)));
    }

    /** Puts the marker on the strip at the playback position in seconds; a negative one hides it. */
    private void showFrameMarker(float seconds) {
        View marker = requireView().findViewById(R.id.viewFrameMarker);
        marker.setVisibility(seconds < 0 ? View.GONE : View.VISIBLE);
        // Uses the same thumbnail width as showContent, one frame per second: at density 2, 3.5 s
        // puts the marker at 3.5 * 170 = 595 px.
        marker.setTranslationX(seconds * ((int) (48 * getResources().getDisplayMetrics().density) * 16 / 9));
    }

    private static String time(int seconds) {
        // Minutes and zero-padded seconds, e.g. 125 becomes 2:05; Locale.US keeps ASCII digits.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Called from loader threads; the ImageView is touched on the main thread only.
     */
    private static void showBitmap(ImageView image, Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(() -> image.setImageBitmap(bitmap));
    }

    @Override
    public boolean onBackPressed() {
        // Back discards the edit through cancel before closing, unlike the two save buttons.
        _viewModel.cancel();
        getParentCallback().onCloseFragment(this, null);
        return true;
    }
}
