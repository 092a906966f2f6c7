package company.km.syncdji.android.export;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.blobs.BlobData;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;
import company.km.syncdji.android.help_classes.OneTimeLiveData;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions.EAction;
import company.km.syncdji.android.ui.fragment.settings.FragmentExportSettings;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: export, share, save to gallery and styles through MainActivity and the real queue,
 * reading the written files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    private final Application _app = RuntimeEnvironment.getApplication();
    private MainActivity _activity;

    /** FileProvider keeps its roots in a static cache, which would keep the first test's folders. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A library file: a one-colour JPEG of w x h (also its thumbnail), or 4 KB of bytes when w is 0. */
    private EntityBlob seed(String id, int type, int w, int h, int color, BlobData data) throws Exception {
        for (File file : new File[]{StorageUtil.getDataFile(_app, id), new File(StorageUtil.getThumbDir(_app), id)}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (w == 0) {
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
        entity.CreationDate = 1000;
        entity.Data = data;
        new Sync4DjiRepository(_app).getBlobs().insert(entity);
        return entity;
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app and selects the whole library of count files. */
    private ViewModelSync4Dji start(int count) throws InterruptedException {
        _activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ViewModelSync4Dji model = _activity.getViewModel();
        await(() -> model.getLibraryBlobs().getValue() != null && model.getLibraryBlobs().getValue().getItems().size() > count);
        select(model);
        assertEquals(count, model.getSelectedBlobs(1).size());
        return model;
    }

    /** Select mode with every library file selected (selectAll toggles). */
    private static void select(ViewModelSync4Dji model) {
        model.setSelectMode(1, true);
        if (model.getSelectedBlobs(1).isEmpty()) {
            model.selectAll(1);
        }
    }

    private String tab() {
        return _activity.getCurrentTab().getTag();
    }

    private View tabView() {
        return _activity.getCurrentTab().requireView();
    }

    /** Sets the export settings screen's spinners (-1 leaves one) and applies. */
    private void apply(int resolution, int watermark, int pano) {
        int[] ids = {R.id.spnResolution, R.id.spnWatermark, R.id.spnPanoWatermark};
        int[] values = {resolution, watermark, pano};
        for (int i = 0; i < 3; i++) {
            if (values[i] >= 0) {
                ((Spinner) tabView().findViewById(ids[i])).setSelection(values[i]);
            }
        }
        tabView().findViewById(R.id.btnApply).performClick();
    }

    /** The intent the share sheet was opened with. */
    private Intent shared() throws InterruptedException {
        Intent[] chooser = new Intent[1];
        await(() -> {
            Intent next = shadowOf(_app).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                chooser[0] = next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            return chooser[0] != null;
        });
        return chooser[0];
    }

    private Bitmap read(Uri uri) throws Exception {
        assertEquals("company.km.syncdji.android.fileprovider", uri.getAuthority());
        return BitmapFactory.decodeStream(_app.getContentResolver().openInputStream(uri));
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void shareOpensTheSettingsThenProgressAndReusesTheRunningGroup() throws Exception {
        seed("a.jpg", 0, 400, 300, Color.WHITE, null);
        ViewModelSync4Dji model = start(1);
        List<IMediaBlob> items = model.getSelectedBlobs(1);
        assertTrue(model.needShowExportSettings());
        _activity.shareItems(EAction.SHARE, items);
        assertEquals(MainActivity.TAB_FRAGMENT_EXPORT_SETTINGS, tab());
        assertEquals("[a.jpg]", String.valueOf(_activity.getCurrentTab().requireArguments().getStringArrayList("Items")));
        List<Bundle> progress = new ArrayList<>();
        _activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                if (MainActivity.TAB_FRAGMENT_SHARE_PROGRESS.equals(fragment.getTag())) {
                    progress.add(fragment.requireArguments());
                }
            }
        }, false);
        apply(-1, -1, -1);
        assertEquals(Intent.ACTION_SEND, shared().getAction());
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        // The share progress followed the group until it was done, then closed.
        assertNotNull(progress.get(0).getString("GroupId"));

        // Requests queued before the first group finishes: the same settings reuse it, others not.
        OneTimeLiveData<ProcessResult> first = FragmentExportSettings.exportWithAction(items, EAction.SHARE, model);
        OneTimeLiveData<ProcessResult> same = FragmentExportSettings.exportWithAction(items, EAction.SHARE, model);
        ExportSettingsPreferences.INSTANCE.saveResolution(MediaConfigsHolder.EPictureResolution.RESOLUTION_HD);
        OneTimeLiveData<ProcessResult> other = FragmentExportSettings.exportWithAction(items, EAction.SHARE, model);
        await(() -> first.getValue() != null && same.getValue() != null && other.getValue() != null);
        assertEquals(first.getValue().getGroupId(), same.getValue().getGroupId());
        assertNotEquals(first.getValue().getGroupId(), other.getValue().getGroupId());
    }

    @Test
    public void exportScalesStylesAndDrawsTheImportedWatermark() throws Exception {
        BlobData data = new BlobData();
        data.Style = new BlobDataStyle();
        data.Style.Id = "mono";
        seed("b.jpg", 0, 2000, 1500, Color.RED, data);
        List<IMediaBlob> items = start(1).getSelectedBlobs(1);
        _activity.shareItems(EAction.SHARE, items);
        // The custom watermark: a green picture picked through the system picker.
        File png = new File(_app.getCacheDir(), "mark.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture(50, 50, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tabView().findViewById(R.id.btnWatermarkImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(_activity).getNextStartedActivityForResult();
        shadowOf(_activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(new File(ExportSettingsPreferences.INSTANCE.getWatermarkPath()).exists());
        apply(0, MediaConfigsHolder.EWatermarkPosition.BOTTOM_RIGHT.ordinal(), -1);

        // Without pro status the original resolution is capped to Full HD: 2000x1500 fits 1440x1080.
        Bitmap result = read(shared().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1440, result.getWidth());
        assertEquals(1080, result.getHeight());
        int gray = result.getPixel(100, 100);
        assertTrue(Color.red(gray) < 150 && Math.abs(Color.red(gray) - Color.blue(gray)) < 20);
        assertColor(Color.GREEN, result.getPixel(1300, 900));
        assertColor(gray, result.getPixel(1300, 700));
    }

    @Test
    public void saveToGalleryWritesTheMediaStoreAndOpensNoShareSheet() throws Exception {
        seed("c.jpg", 0, 300, 200, Color.BLUE, null);
        List<IMediaBlob> items = start(1).getSelectedBlobs(1);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(_app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);
        _activity.shareItems(EAction.SAVE_TO_GALLERY, items);
        apply(-1, -1, -1);
        await(() -> stored.size() > 0 && MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        Bitmap saved = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
        assertEquals(300, saved.getWidth());
        assertColor(Color.BLUE, saved.getPixel(150, 100));
        assertEquals("Pictures/SyncDrones", shadowOf(_app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertNull(shadowOf(_app).getNextStartedActivity());
    }

    @Test
    public void stylesArePreviewedSavedInsideTheHyperlapseAndCleared() throws Exception {
        seed("d.jpg", 0, 200, 150, Color.RED, null);
        BlobData lapse = new BlobData();
        lapse.TimeLapse = new BlobDataHyperLapse();
        EntityBlob hyperlapse = seed("h.jpg", 0, 200, 150, Color.RED, lapse);
        hyperlapse.Type = 2;
        new Sync4DjiRepository(_app).updateBlob(hyperlapse);
        seed("v.mp4", 3, 0, 0, 0, null);
        ViewModelSync4Dji model = start(3);
        // Only a video selected: the multi-edit note, no editor.
        model.setSelectMode(1, false);
        model.setSelectMode(1, true);
        for (IModelMediaItem item : model.getLibraryBlobs().getValue().getItems()) {
            if (item instanceof ModelMediaItem && ((ModelMediaItem) item).getBlob().isVideo()) {
                model.select((ModelMediaItem) item);
            }
        }
        _activity.openStyles();
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, tab());

        model.setSelectMode(1, false);
        select(model);
        _activity.openStyles();
        assertEquals(MainActivity.TAB_FRAGMENT_BLOB_STYLE_GRID, tab());
        assertEquals(3, _activity.getCurrentTab().requireArguments().getInt("Count"));
        ListView list = tabView().findViewById(R.id.lstItems);
        TextView[] rows = new TextView[2];
        await(() -> (rows[1] = (TextView) list.getAdapter().getView(1, null, list)).getCompoundDrawables()[0] != null);
        rows[0] = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("\u2713 none", rows[0].getText().toString());
        assertColor(Color.RED, ((BitmapDrawable) rows[0].getCompoundDrawables()[0]).getBitmap().getPixel(5, 5));
        int mono = ((BitmapDrawable) rows[1].getCompoundDrawables()[0]).getBitmap().getPixel(5, 5);
        assertEquals(Color.red(mono), Color.green(mono), 2);

        list.performItemClick(rows[1], 1, 1);
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        assertEquals("mono", style("d.jpg").Style.Id);
        assertNull(style("h.jpg").Style);
        assertEquals("mono", style("h.jpg").TimeLapse.Style.Id);

        select(model);
        _activity.openStyles();
        ((ListView) tabView().findViewById(R.id.lstItems)).performItemClick(null, 0, 0);
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        assertNull(style("d.jpg").Style);
    }

    private BlobData style(String id) {
        for (EntityBlob entity : new Sync4DjiRepository(_app).getBlobs().getAll()) {
            if (entity.Identifier.equals(id)) {
                return entity.Data;
            }
        }
        return null;
    }

    @Test
    public void exportSettingsPersistAndReopenAsSaved() throws Exception {
        seed("e.jpg", 0, 100, 100, Color.WHITE, null);
        ViewModelSync4Dji model = start(1);
        List<IMediaBlob> items = model.getSelectedBlobs(1);
        _activity.shareItems(EAction.SHARE, items);
        apply(3, 3, -1);
        await(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab()));
        ExportSettingsPreferences preferences = ExportSettingsPreferences.INSTANCE;
        assertEquals(MediaConfigsHolder.EPictureResolution.RESOLUTION_HD, preferences.getResolution());
        assertEquals(MediaConfigsHolder.EWatermarkPosition.BOTTOM_LEFT, preferences.getWatermarkPosition());
        _activity.shareItems(EAction.SHARE, items);
        assertEquals(3, ((Spinner) tabView().findViewById(R.id.spnWatermark)).getSelectedItemPosition());
        assertEquals(View.GONE, tabView().findViewById(R.id.spnPanoWatermark).getVisibility());
        assertTrue(model.needShowExportSettings());
    }

    @Test
    public void videosAndRawAreCopiedAPanoGetsTheNadirAndAMissingFileFails() throws Exception {
        seed("v.mp4", 3, 0, 0, 0, null);
        seed("r.dng", 1, 0, 0, 0, null);
        seed("gone.jpg", 0, 10, 10, 0, null);
        assertTrue(StorageUtil.getDataFile(_app, "gone.jpg").delete());
        EntityBlob pano = seed("p.jpg", 0, 800, 400, Color.WHITE, null);
        pano.PanoramaMode = 1;
        new Sync4DjiRepository(_app).updateBlob(pano);
        List<IMediaBlob> items = start(4).getSelectedBlobs(1);
        _activity.shareItems(EAction.SHARE, items);
        apply(-1, 0, 1);
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        int copies = 0;
        for (Uri uri : uris) {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(_app.getContentResolver().openInputStream(uri));
            if (bytes.length == 4096) {
                copies++;
            } else {
                Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                assertColor(Color.WHITE, result.getPixel(400, 100));
                assertTrue(Color.red(result.getPixel(400, 390)) < 120);
            }
        }
        assertEquals(2, copies);
        assertEquals(_app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }
}
