package company.km.syncdji.android.media_edit;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.BlobsContent;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase;
import company.km.syncdji.android.ui.fragment.trim.FragmentDjiVideoTrim;

import dji.sdk.sdkmanager.DJISDKManager;

import org.apache.commons.io.FilenameUtils;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTrimTest {

    /** Encodes seconds * 25 frames; the grey level of frame i is i. */
    static void encode(File file, int seconds) throws Exception {
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        for (int i = 0; i < seconds * 25; i++) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 2 - 128));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void trimEditorShowsOneFramePerSecondAndSavesTheRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EntityBlob video = new EntityBlob();
        video.Identifier = "clip.mp4";
        video.MediaType = DjiBlob.MEDIA_MP4;
        video.Duration = 5;
        video.LocalFlag = 1;
        encode(StorageUtil.getDataFile(app, video.Identifier), 5);
        new Sync4DjiRepository(app).getBlobs().insert(video);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.showGalleryForItem(1, video.Identifier);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentGalleryBase gallery = (FragmentGalleryBase) activity.getCurrentTab();
        waitFor(() -> gallery.getViewModel().getBlob() != null);
        gallery.onFeaturesClicked();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentDjiVideoTrim trim = (FragmentDjiVideoTrim) gallery.getCurrentTab();

        LinearLayout strip = trim.requireView().findViewById(R.id.lstFrames);
        assertEquals(5, strip.getChildCount());
        waitFor(() -> ((ImageView) strip.getChildAt(4)).getDrawable() != null);
        int grey = ((BitmapDrawable) ((ImageView) strip.getChildAt(4)).getDrawable()).getBitmap().getPixel(10, 10) & 0xff;
        assertEquals(200, grey, 8);
        assertEquals("0:05", ((TextView) trim.requireView().findViewById(R.id.txtContent)).getText().toString());

        ((RangeSlider) trim.requireView().findViewById(R.id.sliderRange)).setValues(1f, 3f);
        assertEquals("0:01 – 0:03 (0:02)", ((TextView) trim.requireView().findViewById(R.id.txtRange)).getText().toString());
        trim.requireView().findViewById(R.id.btnApply).performClick();
        DjiBlob blob = (DjiBlob) gallery.getViewModel().getBlob();
        waitFor(() -> blob.getEntity().Data != null && blob.getEntity().Data.VideoTrim != null);
        assertEquals(1000, blob.getVideoInfo().getTrimParams().getStartTime());
        assertEquals(2999, blob.getVideoInfo().getTrimParams().getEndTime());
    }

    @Test
    public void trimTaskCutsTheDroneVideoIntoTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File drone = new File(app.getCacheDir(), "drone");
        drone.mkdirs();
        encode(new File(drone, "DJI_0001.MP4"), 5);
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, drone.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            ViewModelSync4Dji model = activity.getViewModel();
            model.tryConnect();
            waitFor(() -> model.getDeviceBlobs().getValue() != null && findVideo(model.getDeviceBlobs().getValue()) != null);
            ModelMediaItem item = findVideo(model.getDeviceBlobs().getValue());
            model.setCurrentStorage(6);
            activity.showGalleryForItem(6, item.getBlobId());
            shadowOf(Looper.getMainLooper()).idle();
            FragmentGalleryBase gallery = (FragmentGalleryBase) activity.getCurrentTab();
            waitFor(() -> gallery.getViewModel().getBlob() != null);
            gallery.onFeaturesClicked();
            shadowOf(Looper.getMainLooper()).idle();
            FragmentDjiVideoTrim trim = (FragmentDjiVideoTrim) gallery.getCurrentTab();
            ((RangeSlider) trim.requireView().findViewById(R.id.sliderRange)).setValues(1f, 3f);
            trim.requireView().findViewById(R.id.btnStart).performClick();

            waitFor(() -> findVideo(model.getLibraryBlobs().getValue()) != null);
            IMediaBlob copy = findVideo(model.getLibraryBlobs().getValue()).getBlob();
            assertEquals(FilenameUtils.getBaseName(item.getBlobId()) + "_trim_1000_2999.MP4", copy.getId());
            assertEquals(2.0, copy.getVideoInfo().getDuration(), 0.001);
            assertVideo(StorageUtil.getDataFile(app, copy.getFileIdentifier()), 50, 2.0);
        } finally {
            System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        }
    }

    /** Checks the MP4's frame count and duration (seconds). */
    static void assertVideo(File file, int frames, double seconds) throws Exception {
        Track track = MovieCreator.build(file.getPath()).getTracks().get(0);
        assertEquals(frames, track.getSamples().size());
        assertEquals(seconds, track.getDuration() / (double) track.getTrackMetaData().getTimescale(), 0.001);
    }

    private static ModelMediaItem findVideo(BlobsContent content) {
        if (content == null)
            return null;
        for (IModelMediaItem item : content.getItems())
            if (item instanceof ModelMediaItem && ((ModelMediaItem) item).getBlob().isVideo())
                return (ModelMediaItem) item;
        return null;
    }
}
