/*
 * Checks the trim and hyperlapse editors reached from the gallery, and the video files they write.
 * Library media is inserted straight into the repository with data files at
 * StorageUtil.getDataFile, or imported through ViewModelSettingsHidden; drone media comes from a
 * card folder given by a system property and connected through the main view model. Videos are
 * encoded with jcodec at 25 frames a second, and results are checked with mp4parser for sample
 * count and duration, or by sampling decoded frames. waitFor polls in real time while idling the
 * main looper, since edits, listings and renders run off the main thread, and tearDown waits for
 * any drone to disconnect.
 */
package company.km.syncdji.android.media_edit;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.EntityBlobEntry;
import company.km.syncdji.android.data_access_layer.OperationTrimSettings;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.dji_service.blobs.BlobData;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.blobs.trim_video.BlobDataVideoTrim;
import company.km.syncdji.android.dji_service.blobs.trim_video.VideoTrimBuilder;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.storage.VideoFrames;
import company.km.syncdji.android.dji_service.view_models.BlobsContent;
import company.km.syncdji.android.dji_service.view_models.DroneConnectionTest;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import dji.sdk.sdkmanager.DJISDKManager;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trim and hyperlapse, from the gallery's editors to the written videos, on media made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditTest {
    private final Application _app = RuntimeEnvironment.getApplication();
    /**
     * Rows inserted through this repository are found by the activity's gallery and lists in these
     * tests.
     */
    private final Sync4DjiRepository _repository = new Sync4DjiRepository(_app);
    /**
     * Set by start; the helpers and tearDown read it.
     */
    private ViewModelSync4Dji _model;
    /**
     * Set by openGallery and used to reach its current page, blob and editor tab.
     */
    private FragmentGalleryBase _gallery;

    /** An MP4 of 25 frames a second; frame i is grey 2i. */
    private static void encode(File file, int seconds) throws Exception {
        // Frame count is seconds times 25, e.g. 5 s gives 125 frames.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        for (int i = 0; i < seconds * 25; i++) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            // Plane values are stored minus 128, so grey 2i is written as 2i-128; frame 100 at 4 s
            // holds 72 for grey 200, and 5 s reaches i 124, within a byte.
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 2 - 128));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
    }

    private static void assertVideo(File file, int frames, double seconds) throws Exception {
        // Reads the first track; the duration in seconds is the track duration divided by its
        // timescale, checked to 1 ms.
        Track track = MovieCreator.build(file.getPath()).getTracks().get(0);
        assertEquals(frames, track.getSamples().size());
        assertEquals(seconds, track.getDuration() / (double) track.getTrackMetaData().getTimescale(), 0.001);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s, since renders and listings take longer than UI
        // work.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static EntityBlob blob(String id, int mediaType) {
        EntityBlob blob = new EntityBlob();
        blob.Identifier = id;
        blob.MediaType = mediaType;
        blob.LocalFlag = 1;
        // An empty BlobData lets callers set VideoTrim or TimeLapse on it.
        blob.Data = new BlobData();
        return blob;
    }

    /** A 5 s library video "clip.mp4" with the stored trim (or none). */
    private void insertVideo(BlobDataVideoTrim trim) throws Exception {
        EntityBlob video = blob("clip.mp4", DjiBlob.MEDIA_MP4);
        // Duration matches the 5 s encoded into the data file, which the editor turns into five
        // thumbnails.
        video.Duration = 5;
        video.Data.VideoTrim = trim;
        encode(StorageUtil.getDataFile(_app, video.Identifier), 5);
        _repository.getBlobs().insert(video);
    }

    /** A library hyperlapse "lapse" of four red JPEG frames f0..f3, f0 its start frame. */
    private void insertHyperlapse() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            EntityBlob frame = blob("f" + i, DjiBlob.MEDIA_JPEG);
            // CreationDate 0 to 3 orders the frames f0 to f3; each names "lapse" as its parent and
            // gets a red JPEG data file.
            frame.CreationDate = i;
            frame.ParentId = "lapse";
            jpeg(StorageUtil.getDataFile(_app, frame.Identifier));
            _repository.getBlobs().insert(frame);
            ids.add(frame.Identifier);
        }
        EntityBlob lapse = blob("lapse", DjiBlob.MEDIA_JPEG);
        lapse.Type = DjiBlob.TYPE_HYPERLAPSE;
        lapse.OriginalIdentifier = "f0";
        lapse.Data.TimeLapse = new BlobDataHyperLapse();
        lapse.Data.TimeLapse.FramesCount = 4;
        _repository.getBlobs().insert(lapse);
        // Links the four frame ids to the hyperlapse as its entries.
        _repository.insertEntries("lapse", 1, ids);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        _model = activity.getViewModel();
        return activity;
    }

    /** Opens the gallery on the item of storage 1 or 6, then its editor; returns the editor's view. */
    private View openEditor(MainActivity activity, int location, String id) throws Exception {
        openGallery(activity, location, id);
        // onFeaturesClicked pushes the current blob's editor as the gallery's child tab; the idle
        // attaches its view before requireView.
        _gallery.onFeaturesClicked();
        shadowOf(Looper.getMainLooper()).idle();
        return _gallery.getCurrentTab().requireView();
    }

    private void openGallery(MainActivity activity, int location, String id) throws Exception {
        // The storage is set before showing the gallery, whose blob loads asynchronously, hence
        // the wait.
        _model.setCurrentStorage(location);
        activity.showGalleryForItem(location, id);
        shadowOf(Looper.getMainLooper()).idle();
        _gallery = (FragmentGalleryBase) activity.getCurrentTab();
        waitFor(() -> _gallery.getViewModel().getBlob() != null);
    }

    private View openFromThePage() {
        // The open button belongs to the current page inside the gallery's view.
        _gallery.requireView().findViewById(R.id.btnOpen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return _gallery.getCurrentTab().requireView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ModelMediaItem find(BlobsContent content, Predicate<IMediaBlob> kind) {
        // Null content is treated as empty, so the result is null; otherwise the first item whose
        // blob matches.
        for (IModelMediaItem item : content == null ? new ArrayList<IModelMediaItem>() : content.getItems())
            if (item instanceof ModelMediaItem && kind.test(((ModelMediaItem) item).getBlob()))
                return (ModelMediaItem) item;
        return null;
    }

    private static ModelMediaItem findVideo(BlobsContent content) {
        return find(content, IMediaBlob::isVideo);
    }

    /** A 64x48 red JPEG. */
    private static void jpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void trimEditorShowsOneFramePerSecondAndSavesTheRange() throws Exception {
        insertVideo(null);
        View editor = openEditor(start(), 1, "clip.mp4");
        LinearLayout strip = editor.findViewById(R.id.lstFrames);
        assertEquals(5, strip.getChildCount());
        ImageView last = (ImageView) strip.getChildAt(4);
        // Thumbnails load asynchronously; the last one is the frame at 4 s.
        waitFor(() -> last.getDrawable() != null);
        // the frame at 4 s, grey 200
        assertEquals(200, ((BitmapDrawable) last.getDrawable()).getBitmap().getPixel(10, 10) & 0xff, 8);
        assertEquals("0:05", text(editor, R.id.txtContent));

        ((RangeSlider) editor.findViewById(R.id.sliderRange)).setValues(1f, 3f);
        // Setting the slider to 1 and 3 seconds shows both ends and the 2 s length.
        assertEquals("0:01 – 0:03 (0:02)", text(editor, R.id.txtRange));
        editor.findViewById(R.id.btnApply).performClick();
        IMediaBlob video = _gallery.getViewModel().getBlob();
        waitFor(() -> video.getVideoInfo().hasTrimParams());
        // The range end is stored one millisecond short of 3 s, as 2999.
        assertEquals(1000, video.getVideoInfo().getTrimParams().getStartTime());
        assertEquals(2999, video.getVideoInfo().getTrimParams().getEndTime());
    }

    @Test
    public void storedRangeIsShownAndTheWholeVideoClearsIt() throws Exception {
        BlobDataVideoTrim trim = new BlobDataVideoTrim();
        trim.StartTime = 2000;
        trim.EndTime = 3999;
        insertVideo(trim);
        View editor = openEditor(start(), 1, "clip.mp4");
        // A stored 2000 to 3999 ms range shows on the slider as 2 and 4 seconds.
        assertEquals(Arrays.asList(2f, 4f), ((RangeSlider) editor.findViewById(R.id.sliderRange)).getValues());
        assertEquals("0:02 – 0:04 (0:02)", text(editor, R.id.txtRange));

        ((RangeSlider) editor.findViewById(R.id.sliderRange)).setValues(0f, 5f);
        editor.findViewById(R.id.btnApply).performClick();
        IMediaBlob video = _gallery.getViewModel().getBlob();
        // Applying the whole 0 to 5 s range removes the trim instead of storing it.
        waitFor(() -> !video.getVideoInfo().hasTrimParams());
    }

    /** A connected drone leaves within the test, so that its last messages reach this test's views. */
    @After
    public void tearDown() throws Exception {
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        // Tests that never started the activity leave _model null and skip the wait.
        if (_model != null)
            waitFor(() -> !_model.getDeviceInfo().IsConnected);
    }

    private File card() {
        // The card folder is made on demand under the cache directory; each test may add files
        // before connecting.
        File card = new File(_app.getCacheDir(), "drone");
        card.mkdirs();
        return card;
    }

    /** Connects the stand-in drone and waits for its card's listing and for the main model to see it. */
    private void connectDrone() throws Exception {
        // The SDK is reset before each connect, so a reconnect inside one test also starts fresh.
        DroneConnectionTest.resetStandInSdk();
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, card().getPath());
        shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        _model.tryConnect();
        // Waits both for at least one device blob and for the connection state to say connected,
        // since the two arrive separately.
        waitFor(() -> find(_model.getDeviceBlobs().getValue(), blob -> true) != null
                && _model.getLiveConnectionState().getValue() != null && _model.getLiveConnectionState().getValue().isDeviceConnected());
    }

    /** Connects the stand-in drone with a 5 s video on its card; returns the video's id. */
    private String connectDroneWithVideo() throws Exception {
        encode(new File(card(), "DJI_0001.MP4"), 5);
        connectDrone();
        // The first video blob of the device list.
        return findVideo(_model.getDeviceBlobs().getValue()).getBlobId();
    }

    @Test
    public void aCardHyperlapseIsOneBlobOnEveryListingAndItsRenderLandsInTheLibrary() throws Exception {
        MainActivity activity = start();
        File folder = new File(card(), "HYPERLAPSE_0001");
        folder.mkdirs();
        for (int i = 0; i < 3; i++)
            jpeg(new File(folder, "DJI_000" + i + ".JPG"));
        connectDrone();
        IMediaBlob lapse = find(_model.getDeviceBlobs().getValue(), IMediaBlob::isHyperLapse).getBlob();
        // its frames are not listed beside it
        assertNull(find(_model.getDeviceBlobs().getValue(), blob -> !blob.isHyperLapse()));
        assertEquals(3, lapse.getHyperlapseParams().FramesCount);
        // a later listing keeps the same blob and entries
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        waitFor(() -> !_model.getDeviceInfo().IsConnected);
        // Disconnecting and reconnecting lists the card again; the repository still holds one time
        // lapse with three active frame entries.
        connectDrone();
        assertEquals(1, _repository.getBlobs().getTimeLapses().size());
        assertEquals(3, _repository.getBlobs().getEntries(lapse.getId(), EntityBlobEntry.TYPE_FRAME,
                EntityBlobEntry.STATE_ACTIVE, EntityBlobEntry.STATE_ACTIVE).size());

        openGallery(activity, 6, lapse.getId());
        View editor = openFromThePage();
        // The editor checks all three frames once they load; starting then renders a library video
        // of three samples, 3/25 s long.
        waitFor(() -> ((ListView) editor.findViewById(R.id.lstItems)).getCheckedItemCount() == 3);
        editor.findViewById(R.id.btnStart).performClick();
        waitFor(() -> findVideo(_model.getLibraryBlobs().getValue()) != null);
        assertVideo(StorageUtil.getDataFile(_app, findVideo(_model.getLibraryBlobs().getValue()).getBlobId()), 3, 3 / 25.0);
    }

    @Test
    public void trimTaskCutsTheDroneVideoIntoTheLibrary() throws Exception {
        MainActivity activity = start();
        String id = connectDroneWithVideo();
        View editor = openEditor(activity, 6, id);
        ((RangeSlider) editor.findViewById(R.id.sliderRange)).setValues(1f, 3f);
        editor.findViewById(R.id.btnStart).performClick();
        waitFor(() -> findVideo(_model.getLibraryBlobs().getValue()) != null);
        IMediaBlob copy = findVideo(_model.getLibraryBlobs().getValue()).getBlob();
        // The copy's id replaces ".MP4" with "_trim_1000_2999.MP4", built from the stored range in
        // milliseconds.
        assertEquals(id.replace(".MP4", "_trim_1000_2999.MP4"), copy.getId());
        // 2 s at 25 frames a second is 50 samples.
        assertVideo(StorageUtil.getDataFile(_app, copy.getFileIdentifier()), 50, 2.0);
    }

    @Test
    public void droneVideoPlaysInTheTrimEditorAndRewindsPastTheRangeEnd() throws Exception {
        MainActivity activity = start();
        View editor = openEditor(activity, 6, connectDroneWithVideo());
        ((RangeSlider) editor.findViewById(R.id.sliderRange)).setValues(1f, 2f);
        View marker = editor.findViewById(R.id.viewFrameMarker);
        // With one thumbnail per second, the width of the first one is where the 1 s range start
        // sits on the strip.
        float start = ((LinearLayout) editor.findViewById(R.id.lstFrames)).getChildAt(0).getLayoutParams().width;
        editor.findViewById(R.id.btnPlay).performClick();
        // Playing moves the marker past 1.5 thumbnail widths, i.e. past 1.5 s.
        waitFor(() -> marker.getVisibility() == View.VISIBLE && marker.getTranslationX() > start * 1.5f);
        // past 2 s: back at the range start, paused there (the pause lands a moment after the seek)
        waitFor(() -> marker.getTranslationX() < start * 1.05f);
        // The pause lands shortly after the seek, so 300 ms and an idle pass before checking that
        // the marker rests within 5% of the range start.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start, marker.getTranslationX(), start * 0.05f);
    }

    @Test
    public void importedVideoOpensTheTrimEditorWithItsLength() throws Exception {
        MainActivity activity = start();
        MediaObject media = new MediaObject();
        media.path = new File(_app.getCacheDir(), "imported.mp4").getPath();
        media.name = "imported.mp4";
        media.mimeType = "video/mp4";
        encode(new File(media.path), 3);
        new ViewModelSettingsHidden().addCustomMedia(Collections.singletonList(media));
        waitFor(() -> findVideo(_model.getLibraryBlobs().getValue()) != null);
        View editor = openEditor(activity, 1, findVideo(_model.getLibraryBlobs().getValue()).getBlobId());
        // A 3 s import gives three thumbnails and the "0:03" length.
        assertEquals(3, ((LinearLayout) editor.findViewById(R.id.lstFrames)).getChildCount());
        assertEquals("0:03", text(editor, R.id.txtContent));
    }

    @Test
    public void cutStartsAtTheKeyFrameBeforeTheRangeAndKeepsItsEnd() throws Exception {
        File source = new File(_app.getCacheDir(), "source.mp4");
        File target = new File(_app.getCacheDir(), "target.mp4");
        encode(source, 5);
        OperationTrimSettings trim = new OperationTrimSettings();
        trim.Start = 1500;
        trim.End = 3999;
        // Cuts the 5 s source between 1500 and 3999 ms.
        VideoTrimBuilder.write(source, target, trim);
        // key frames every second: from 1 s through the frame at 3.96 s
        assertVideo(target, 75, 3.0);
        // The cut's first frame matches the source frame at 1 s.
        assertEquals(VideoFrames.frameAt(source, 1).getPixel(10, 10), VideoFrames.frameAt(target, 0).getPixel(10, 10));
    }

    @Test
    public void hyperlapseEditorTrimsDeletesAndSavesStartFrameAndStyle() throws Exception {
        insertHyperlapse();
        View editor = openEditor(start(), 1, "lapse");
        ListView list = editor.findViewById(R.id.lstItems);
        waitFor(() -> list.getCheckedItemCount() == 4);
        // A click on row 1 unchecks f1; a long click on row 2 makes f2 the start frame; style 1 is
        // "mono", and the delete box removes the unchecked frame's file on apply.
        list.performItemClick(null, 1, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        ((Spinner) editor.findViewById(R.id.spinnerStyle)).setSelection(1);
        ((CheckBox) editor.findViewById(R.id.chkDelete)).setChecked(true);
        editor.findViewById(R.id.btnApply).performClick();

        DjiBlob lapse = (DjiBlob) _gallery.getViewModel().getBlob();
        // The deleted f1 file is the sign that apply finished; three entries and FramesCount 3
        // remain, with f2 as the data source.
        waitFor(() -> !StorageUtil.getDataFile(_app, "f1").exists());
        AtomicReference<List<IMediaBlob>> frames = new AtomicReference<>();
        lapse.getContext().getHyperlapseEntries(lapse, frames::set);
        waitFor(() -> frames.get() != null);
        assertEquals(3, frames.get().size());
        assertEquals(3, lapse.getHyperlapseParams().FramesCount);
        assertEquals("mono", lapse.getStyle().getId());
        assertEquals("f2", lapse.getDataSource().getId());
    }

    @Test
    public void renderWritesTheStyledFramesIntoALibraryVideo() throws Exception {
        insertHyperlapse();
        View editor = openEditor(start(), 1, "lapse");
        waitFor(() -> ((ListView) editor.findViewById(R.id.lstItems)).getCheckedItemCount() == 4);
        ((Spinner) editor.findViewById(R.id.spinnerStyle)).setSelection(1);
        editor.findViewById(R.id.btnStart).performClick();

        // Builds the expected video id from the same parameters the editor saves: four frames and
        // the mono style.
        BlobDataHyperLapse params = new BlobDataHyperLapse();
        params.FramesCount = 4;
        params.Style = new BlobDataStyle();
        params.Style.Id = "mono";
        String id = StorageUtil.hyperlapseIdentifier(params);
        waitFor(() -> findVideo(_model.getLibraryBlobs().getValue()) != null);
        assertEquals(id, findVideo(_model.getLibraryBlobs().getValue()).getBlobId());
        File video = StorageUtil.getDataFile(_app, id);
        assertVideo(video, 4, 4 / 25.0);
        int pixel = VideoFrames.frameAt(video, 0).getPixel(32, 24);
        // The source frames are pure red, so equal red and green at the centre show that the mono
        // style was applied.
        assertEquals(Color.red(pixel), Color.green(pixel), 8);
    }
}
