/*
 * Robolectric tests that seed the library database and its data and thumbnail folders, then start
 * MainActivity with the whole library selected. They drive export, share, save-to-gallery and
 * styles through the export settings tab and the real queue. What was shared is read back through
 * the FileProvider, or from the MediaStore output stream, and checked for size, colour, watermark,
 * nadir and stored style. seed writes the files and inserts an EntityBlob row before start
 * launches the activity. start waits for the listing and selects everything, share and apply set
 * the spinners and press Apply, and shared waits for the chooser.
 */
package company.km.syncdji.android.export;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.*;

import androidx.core.content.FileProvider;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.*;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.blobs.*;
import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.help_classes.MediaConfigsHolder.EPictureResolution;
import company.km.syncdji.android.help_classes.OneTimeLiveData;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions.EAction;
import company.km.syncdji.android.ui.fragment.settings.FragmentExportSettings;
import company.km.syncdji.android.ui.list_components.media_items.*;

import org.apache.commons.io.IOUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export, share, save to gallery and styles through MainActivity and the real queue,
 * reading the written files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    private final android.app.Application _app = RuntimeEnvironment.getApplication();
    private MainActivity _activity;
    private ViewModelSync4Dji _model;

    /** FileProvider caches its roots statically: they would stay the first test's folders. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // sCache is a private static map in FileProvider, reached through reflection and emptied
        // before each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A library file (and its thumbnail): a one-colour JPEG, or 4 KB of zeros when w is 0. */
    private void seed(String id, int type, int w, int h, int color, java.util.function.Consumer<EntityBlob> more) throws Exception {
        // The same bytes go to the data file and to the thumbnail folder under the same id.
        for (File file : new File[]{StorageUtil.getDataFile(_app, id), new File(StorageUtil.getThumbDir(_app), id)}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (w == 0) {
                    // Zero bytes stand for videos and raw files; the last test counts 4096-byte
                    // shares as plain copies.
                    out.write(new byte[4096]);
                } else {
                    picture(w, h, color).compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }
        }
        EntityBlob entity = new EntityBlob();
        entity.Identifier = entity.FileName = entity.ThumbnailName = id;
        entity.MediaType = type;
        entity.LocalFlag = 1;
        // Lets a test set style, type, time-lapse or panorama fields before the row is inserted.
        more.accept(entity);
        new Sync4DjiRepository(_app).getBlobs().insert(entity);
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. Unlike the other test file, there is no final
        // idle before the assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app with the whole library of count files selected. */
    private List<IModelMediaItem> start(int count) throws InterruptedException {
        _activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        _model = _activity.getViewModel();
        // The items include day headers, so more than count entries means at least count files
        // plus a header are listed.
        await(() -> _model.getLibraryBlobs().getValue() != null && _model.getLibraryBlobs().getValue().getItems().size() > count);
        selectAll();
        return _model.getLibraryBlobs().getValue().getItems();
    }

    private void selectAll() {
        // Turning select mode off and then on discards any earlier selection on location 1 before
        // selectAll.
        _model.setSelectMode(1, false);
        _model.setSelectMode(1, true);
        _model.selectAll(1);
    }

    private String tab() {
        return _activity.getCurrentTab().getTag();
    }

    private <T extends android.view.View> T find(int id) {
        // requireView throws if the current tab has no view yet, so lookups fail loudly instead of
        // returning null.
        return _activity.getCurrentTab().requireView().findViewById(id);
    }

    /** Opens the export settings tab for the selection and applies these spinner positions. */
    private void share(EAction action, int... spinners) {
        _activity.shareItems(action, _model.getSelectedBlobs(1));
        apply(spinners);
    }

    /** Sets the spinners (resolution, watermark, nadir; -1 keeps one) and applies. */
    private void apply(int... spinners) {
        // The spinner order is resolution, watermark, nadir. Fewer positions than ids leave the
        // rest unchanged, as does -1.
        int[] ids = {R.id.spnResolution, R.id.spnWatermark, R.id.spnPanoWatermark};
        for (int i = 0; i < spinners.length; i++) {
            if (spinners[i] >= 0) {
                ((Spinner) find(ids[i])).setSelection(spinners[i]);
            }
        }
        ((TextView) find(R.id.btnApply)).performClick();
    }

    /** The intent the share sheet opened with. */
    private Intent shared() throws InterruptedException {
        Intent[] send = new Intent[1];
        await(() -> {
            Intent next = shadowOf(_app).getNextStartedActivity();
            // Started activities that are not a chooser are consumed and skipped. A chooser's
            // EXTRA_INTENT is the share intent, and once found it is kept.
            send[0] = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : send[0];
            return send[0] != null;
        });
        return send[0];
    }

    private byte[] read(Uri uri) throws Exception {
        // Every shared URI must come from the app's FileProvider authority.
        assertEquals("company.km.syncdji.android.fileprovider", uri.getAuthority());
        try (InputStream in = _app.getContentResolver().openInputStream(uri)) {
            return IOUtils.toByteArray(in);
        }
    }

    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // JPEG allows a tolerance of 40 per channel. The message shows the actual colour in
            // hex.
            assertEquals(Integer.toHexString(actual), expected >> shift & 255, actual >> shift & 255, 40);
        }
    }

    @Test
    public void shareExportsThroughTheSettingsTabAndReusesTheRunningGroup() throws Exception {
        seed("a.jpg", 0, 400, 300, Color.WHITE, e -> { });
        start(1);
        // With nothing saved yet, sharing must go through the settings tab.
        assertTrue(_model.needShowExportSettings());
        share(EAction.SHARE);
        // Only the share progress, following the group, opens the sheet, and then closes.
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(400, decode(read(send.getParcelableExtra(Intent.EXTRA_STREAM))).getWidth());
        // After sharing, the app returns to the library tab.
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));

        // Queued before the first group finishes: the same settings reuse it, other settings not.
        selectAll();
        List<IMediaBlob> items = _model.getSelectedBlobs(1);
        OneTimeLiveData<ProcessResult> first = FragmentExportSettings.exportWithAction(items, EAction.SHARE, _model);
        OneTimeLiveData<ProcessResult> same = FragmentExportSettings.exportWithAction(items, EAction.SHARE, _model);
        // Changing the saved resolution between calls gives the third export different settings.
        ExportSettingsPreferences.INSTANCE.saveResolution(EPictureResolution.RESOLUTION_HD);
        OneTimeLiveData<ProcessResult> other = FragmentExportSettings.exportWithAction(items, EAction.SHARE, _model);
        await(() -> first.getValue() != null && same.getValue() != null && other.getValue() != null);
        // Same settings join the running group; the changed resolution starts a new one.
        assertEquals(first.getValue().getGroupId(), same.getValue().getGroupId());
        assertNotEquals(first.getValue().getGroupId(), other.getValue().getGroupId());
    }

    @Test
    public void exportScalesStylesAndDrawsTheImportedWatermark() throws Exception {
        seed("b.jpg", 0, 2000, 1500, Color.RED, e -> {
            e.Data = new BlobData();
            e.Data.Style = new BlobDataStyle();
            e.Data.Style.Id = "mono";
        });
        start(1);
        _activity.shareItems(EAction.SHARE, _model.getSelectedBlobs(1));
        // The custom watermark: a green picture given back by the system picker.
        File png = new File(_app.getCacheDir(), "mark.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture(50, 50, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((TextView) find(R.id.btnWatermarkImage)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(_activity).getNextStartedActivityForResult();
        shadowOf(_activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(new File(ExportSettingsPreferences.INSTANCE.getWatermarkPath()).exists());
        // Resolution position 0 and watermark position 4; the second is taken to be the imported
        // image, given the green check below.
        apply(0, 4);

        // Without pro status the original resolution is capped to Full HD: 2000x1500 fits 1440x1080.
        Bitmap result = decode(read(shared().getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(1440, result.getWidth());
        assertEquals(1080, result.getHeight());
        // The mono style makes the red picture gray: red below 150, and all channels about equal.
        int gray = result.getPixel(100, 100);
        assertTrue(Color.red(gray) < 150);
        assertColor(Color.rgb(Color.red(gray), Color.red(gray), Color.red(gray)), gray);
        assertColor(gray, result.getPixel(1300, 700));
        // (1300, 900) lies inside the green watermark, while (1300, 700) is still plain gray.
        assertColor(Color.GREEN, result.getPixel(1300, 900));
    }

    @Test
    public void saveToGalleryWritesTheMediaStoreAndOpensNoShareSheet() throws Exception {
        seed("c.jpg", 0, 300, 200, Color.BLUE, e -> { });
        start(1);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The first MediaStore insert gets id 1, so the saved bytes land in this stream.
        shadowOf(_app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);
        share(EAction.SAVE_TO_GALLERY);
        await(() -> stored.size() > 0 && MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        Bitmap saved = decode(stored.toByteArray());
        assertEquals(300, saved.getWidth());
        assertColor(Color.BLUE, saved.getPixel(150, 100));
        // The insert puts the file under this relative path.
        assertEquals("Pictures/SyncDrones", shadowOf(_app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Saving to the gallery must not start any activity, the share sheet included.
        assertNull(shadowOf(_app).getNextStartedActivity());
    }

    @Test
    public void stylesArePreviewedSavedInsideTheHyperlapseAndCleared() throws Exception {
        seed("d.jpg", 0, 200, 150, Color.RED, e -> { });
        seed("h.jpg", 0, 200, 150, Color.RED, e -> {
            // Type 2 with hyper-lapse data: its style is expected inside TimeLapse rather than on
            // the blob itself.
            e.Type = 2;
            e.Data = new BlobData();
            e.Data.TimeLapse = new BlobDataHyperLapse();
        });
        seed("v.mp4", 3, 0, 0, 0, e -> { });
        // Only the video selected: the multi-edit note, no editor.
        for (IModelMediaItem item : start(3)) {
            if (item instanceof ModelMediaItem && !((ModelMediaItem) item).getBlob().isVideo()) {
                // select toggles, so this deselects the two pictures and leaves only the video
                // selected.
                _model.select((ModelMediaItem) item);
            }
        }
        assertEquals(1, _model.getSelectedBlobs(1).size());
        // With only the video selected, styles do not open and the library tab stays.
        _activity.openStyles();
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, tab());

        selectAll();
        _activity.openStyles();
        assertEquals(3, _activity.getCurrentTab().requireArguments().getInt("Count"));
        ListView list = find(R.id.lstItems);
        TextView[] rows = new TextView[2];
        // Style previews load in the background, so the test waits for row 1's left drawable.
        await(() -> (rows[1] = (TextView) list.getAdapter().getView(1, null, list)).getCompoundDrawables()[0] != null);
        rows[0] = (TextView) list.getAdapter().getView(0, null, list);
        // Row 0 is "none", checked because no item has a style yet; its preview is the red
        // picture.
        assertEquals("\u2713 none", rows[0].getText().toString());
        assertColor(Color.RED, ((BitmapDrawable) rows[0].getCompoundDrawables()[0]).getBitmap().getPixel(5, 5));
        int mono = ((BitmapDrawable) rows[1].getCompoundDrawables()[0]).getBitmap().getPixel(5, 5);
        // Red and green within 2 of each other confirms the mono preview is gray.
        assertEquals(Color.red(mono), Color.green(mono), 2);

        list.performItemClick(rows[1], 1, 1);
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        assertEquals("mono", data("d.jpg").Style.Id);
        // For the hyper-lapse the style goes into TimeLapse.Style and the blob's own Style stays
        // null.
        assertNull(data("h.jpg").Style);
        assertEquals("mono", data("h.jpg").TimeLapse.Style.Id);

        selectAll();
        _activity.openStyles();
        ((ListView) find(R.id.lstItems)).performItemClick(null, 0, 0);
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        assertNull(data("d.jpg").Style);
    }

    private BlobData data(String id) {
        // Scans every stored blob, returning null when no identifier matches.
        for (EntityBlob entity : new Sync4DjiRepository(_app).getBlobs().getAll()) {
            if (entity.Identifier.equals(id)) {
                return entity.Data;
            }
        }
        return null;
    }

    @Test
    public void exportSettingsPersistAndReopenAsSaved() throws Exception {
        seed("e.jpg", 0, 100, 100, Color.WHITE, e -> { });
        start(1);
        // Resolution and watermark both at position 3; the assertions that follow show position 3
        // is RESOLUTION_HD and that the watermark position is restored when the tab reopens.
        share(EAction.SHARE, 3, 3);
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        assertEquals(EPictureResolution.RESOLUTION_HD, ExportSettingsPreferences.INSTANCE.getResolution());
        selectAll();
        _activity.shareItems(EAction.SHARE, _model.getSelectedBlobs(1));
        assertEquals(3, ((Spinner) find(R.id.spnWatermark)).getSelectedItemPosition());
    }

    @Test
    public void videosAndRawAreCopiedAPanoGetsTheNadirAndAMissingFileFails() throws Exception {
        seed("v.mp4", 3, 0, 0, 0, e -> { });
        seed("r.dng", 1, 0, 0, 0, e -> { });
        // The data file is deleted but the thumbnail stays, so the blob is listed yet cannot be
        // exported.
        seed("gone.jpg", 0, 10, 10, 0, e -> { });
        assertTrue(StorageUtil.getDataFile(_app, "gone.jpg").delete());
        // PanoramaMode 1 marks the white 800x400 picture as a panorama.
        seed("p.jpg", 0, 800, 400, Color.WHITE, e -> e.PanoramaMode = 1);
        start(4);
        // Keeps the resolution, sets watermark 0 and nadir 1.
        share(EAction.SHARE, -1, 0, 1);
        Intent send = shared();
        // Several streams give SEND_MULTIPLE with the generic type.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        int copies = 0;
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            byte[] bytes = read(uri);
            // 4096-byte streams are the video and raw copies. The remaining stream is the
            // panorama: white above, dark at the bottom where the nadir is drawn.
            if (bytes.length == 4096) {
                copies++;
            } else {
                assertColor(Color.WHITE, decode(bytes).getPixel(400, 100));
                assertTrue(Color.red(decode(bytes).getPixel(400, 390)) < 120);
            }
        }
        assertEquals(2, copies);
        // The missing file does not stop the others; it shows the share_failed toast.
        assertEquals(_app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }
}
