package company.km.syncdji.android.gallery;

import android.Manifest;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.RadioButton;
import dji.sdk.sdkmanager.DJISDKManager;
import org.junit.After;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import company.km.syncdji.android.dji_service.blobs.BlobPanoramaModes;
import company.km.syncdji.android.ui.fragment.panorama.pano_views.PanoramaImageView;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.view_models.BlobsContent;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions.EAction;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.preview.AdapterImageGallery;
import company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase;
import company.km.syncdji.android.ui.fragment.preview.FragmentMediaHolder;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import com.google.android.exoplayer2.ui.PlayerView;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import android.widget.ListView;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery over library items that the test adds as the app does (custom media). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    MainActivity _activity;

    MainActivity start() {
        _activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        return _activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Paint redPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        return paint;
    }

    /**
     * Adds pictures ("jpgWxH", the left half red) and videos ("mp4") to the library; the list shows
     * them in that order.
     */
    List<IMediaBlob> addMedia(String... kinds) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in");
        dir.mkdirs();
        List<MediaObject> list = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            MediaObject media = new MediaObject();
            media.name = "m" + i + "." + kinds[i].substring(0, 3);
            File file = new File(dir, media.name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (kinds[i].startsWith("jpg")) {
                    String[] size = kinds[i].substring(3).split("x");
                    Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.rgb(10 * i, 100, 200));
                    new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth() / 2f, bitmap.getHeight(), redPaint());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    out.write(new byte[2048]);
                }
            }
            media.path = file.getPath();
            media.mimeType = kinds[i].startsWith("mp4") ? "video/mp4" : "image/jpeg";
            media.date = 1_700_000_000_000L - i * 60_000L;
            list.add(media);
        }
        new ViewModelSettingsHidden().addCustomMedia(list);
        waitFor(() -> libraryBlobs().size() == kinds.length);
        return libraryBlobs();
    }

    List<IMediaBlob> libraryBlobs() {
        List<IMediaBlob> blobs = new ArrayList<>();
        BlobsContent content = _activity.getViewModel().getLibraryBlobs().getValue();
        if (content != null)
            for (IModelMediaItem item : content.getItems())
                if (item instanceof ModelMediaItem)
                    blobs.add(((ModelMediaItem) item).getBlob());
        return blobs;
    }

    static EntityBlob entity(IMediaBlob blob) {
        return ((DjiBlob) blob).getEntity();
    }

    FragmentGalleryBase open(IMediaBlob blob) {
        _activity.showGalleryForItem(1, blob.getId());
        idle();
        return gallery();
    }

    FragmentGalleryBase gallery() {
        return (FragmentGalleryBase) _activity.getCurrentTab();
    }

    View find(int id) {
        return gallery().getView().findViewById(id);
    }

    View page() {
        return ((AdapterImageGallery) ((ViewPager) find(R.id.viewPager)).getAdapter()).getCurrentItem().getView();
    }

    void click(int id) {
        assertTrue(find(id).performClick());
        idle();
    }

    @Test
    public void job1_openStartsOnTheTappedItem() throws Exception {
        start();
        addMedia("jpg64x48", "jpg64x48", "mp4");
        RecyclerView list = _activity.findViewById(R.id.lstMedia);
        // the day header is at 0, the second item at 2
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();

        assertEquals(MainActivity.TAB_FRAGMENT_GALLERY, _activity.getCurrentTab().getTag());
        assertEquals(1, gallery().getViewModel().getCurrentPosition());
        assertEquals("2/3", ((TextView) find(R.id.txtHeader)).getText().toString());
        ViewPager pager = (ViewPager) find(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** A two-finger gesture on the view: the fingers move apart from span to each of the spans. */
    static void pinch(View view, int... spans) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= spans.length + 1; i++) {
            int span = spans[Math.max(0, Math.min(i - 1, spans.length - 1))];
            coords[0].x = 100;
            coords[1].x = 100 + span;
            coords[0].y = coords[1].y = 200;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i <= spans.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            if (i == 0)
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    @Test
    public void job2_browseTapZoomAndPlay() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg64x48", "jpg64x48", "mp4");
        open(blobs.get(0));
        ViewPager pager = (ViewPager) find(R.id.viewPager);
        View navigation = find(R.id.pnlNavigation);

        View picture = page().findViewById(R.id.imgPreview);
        assertTrue(picture.performClick());
        assertEquals(View.INVISIBLE, navigation.getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.pnlActions).getVisibility());
        assertTrue(picture.performClick());
        assertEquals(View.VISIBLE, navigation.getVisibility());

        pinch(picture, 300, 600, 900);
        assertTrue(picture.getScaleX() > 1.4f);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onTouchEvent(down));
        pinch(picture, 900, 600, 300);
        assertEquals(1f, picture.getScaleX(), 0f);
        assertTrue(pager.onTouchEvent(down));

        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", ((TextView) find(R.id.txtHeader)).getText().toString());
        assertEquals(2, gallery().getViewModel().getCurrentPosition());
        assertTrue(page().findViewById(R.id.btnPlay).performClick());
        PlayerView player = page().findViewById(R.id.playerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(Uri.fromFile(StorageUtil.getDataFile(_activity, blobs.get(2).getFileIdentifier())),
                player.getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void job3_infoShowsTheFileDetails() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg64x48", "mp4");
        open(blobs.get(1));
        View info = find(R.id.fileInfoView);
        assertEquals(View.GONE, info.getVisibility());

        click(R.id.btnInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        TextView name = (TextView) find(R.id.txtInfoName);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("m1.mp4", name.getText().toString());
        String details = ((TextView) find(R.id.txtInfoDetails)).getText().toString();
        assertTrue(details, details.startsWith(StorageUtil.getSizeString(2048) + "\n2023-11-1"));

        click(R.id.btnInfo);
        assertEquals(View.GONE, info.getVisibility());
    }

    /** The child tab now on top, checked by tag, then closed as its screen would close it. */
    Bundle childTab(String tag) {
        FragmentTabsBase tab = gallery().getCurrentTab();
        assertEquals(tag, tab.getTag());
        Bundle args = tab.getArguments();
        gallery().onCloseFragment(tab, null);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertFalse(tab.isAdded());
        return args;
    }

    @Test
    public void job4_actsFromAPageReachTheirJobs() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg64x48", "mp4", "mp4", "jpg64x48");
        entity(blobs.get(1)).Duration = 12;
        entity(blobs.get(3)).MediaType = DjiBlob.MEDIA_DNG;
        open(blobs.get(0));

        click(R.id.btnLike);
        assertTrue(find(R.id.btnLike).isSelected());
        waitFor(() -> blobs.get(0).getFlags() == 2);
        click(R.id.btnColor);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "red".equals(blobs.get(0).getTag()));

        // a library file: download adds it to the library (save to gallery), share exports it
        click(R.id.btnDownload);
        assertEquals(EAction.SHARE_TO_LIB.ordinal(), childTab(FragmentGalleryBase.TAB_EXPORT_SETTINGS).getInt("Action"));
        click(R.id.btnShare);
        assertEquals(EAction.SHARE.ordinal(), childTab(FragmentGalleryBase.TAB_EXPORT_SETTINGS).getInt("Action"));
        click(R.id.btnEdit);
        assertEquals(4, childTab(FragmentGalleryBase.TAB_FRAGMENT_BLOB_STYLE).getInt("Count"));
        click(R.id.btnDelete);
        assertEquals(Collections.singletonList(blobs.get(0).getId()), childTab(FragmentGalleryBase.TAB_DELETE_FILES).getStringArrayList("Items"));

        ((ViewPager) find(R.id.viewPager)).setCurrentItem(1);
        idle();
        click(R.id.btnEdit);
        childTab(FragmentGalleryBase.TAB_FRAGMENT_VIDEO_TRIM);
        ((ViewPager) find(R.id.viewPager)).setCurrentItem(2);
        idle();
        click(R.id.btnEdit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.trim_file_is_too_small_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ((ViewPager) find(R.id.viewPager)).setCurrentItem(3);
        idle();
        click(R.id.btnEdit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coming_soon),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        PreferenceManager.getDefaultSharedPreferences(_activity).edit().putBoolean("approve_actions", false).commit();
        click(R.id.btnDelete);
        waitFor(() -> libraryBlobs().size() == 3);
        assertEquals(3, gallery().getViewModel().getItemsCount());
        assertFalse(StorageUtil.getDataFile(_activity, blobs.get(3).getFileIdentifier()).exists());
    }

    @Test
    public void job5_leaveReturnsToTheItemInTheList() throws Exception {
        start();
        String[] kinds = new String[30];
        Arrays.fill(kinds, "jpg8x8");
        List<IMediaBlob> blobs = addMedia(kinds);
        RecyclerView list = _activity.findViewById(R.id.lstMedia);
        assertEquals(null, list.findViewHolderForAdapterPosition(29));

        open(blobs.get(28));
        click(R.id.btnBack);
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, _activity.getCurrentTab().getTag());
        idle();
        assertNotNull(list.findViewHolderForAdapterPosition(29));

        list.scrollToPosition(0);
        idle();
        open(blobs.get(27));
        _activity.onBackPressed();
        idle();
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, _activity.getCurrentTab().getTag());
        assertNotNull(list.findViewHolderForAdapterPosition(28));

        // the gallery closes by itself when its last item is deleted
        PreferenceManager.getDefaultSharedPreferences(_activity).edit().putBoolean("approve_actions", false).commit();
        _activity.getViewModel().removeBlobs(1, blobs.subList(1, 30));
        waitFor(() -> libraryBlobs().size() == 1);
        open(blobs.get(0));
        click(R.id.btnDelete);
        waitFor(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(_activity.getCurrentTab().getTag()));
    }

    /** Connects the stand-in drone serving a card with the pictures and shows the device list. */
    List<IMediaBlob> connectDrone(int pictures) throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        card.mkdirs();
        for (int i = 0; i < pictures; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 20 * i, 0));
            try (FileOutputStream out = new FileOutputStream(new File(card, "DJI_000" + i + ".JPG"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // a large file, so that the download runs for a while
                out.write(new byte[8 << 20]);
            }
        }
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, card.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        _activity = Robolectric.buildActivity(MainActivity.class, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)).setup().get();
        ((RadioButton) _activity.findViewById(R.id.rbDevice)).setChecked(true);
        waitFor(() -> deviceBlobs().size() == pictures);
        return deviceBlobs();
    }

    List<IMediaBlob> deviceBlobs() {
        List<IMediaBlob> blobs = new ArrayList<>();
        BlobsContent content = _activity.getViewModel().getDeviceBlobs().getValue();
        if (content != null)
            for (IModelMediaItem item : content.getItems())
                if (item instanceof ModelMediaItem)
                    blobs.add(((ModelMediaItem) item).getBlob());
        return blobs;
    }

    /** The stand-in SDK, like the real one, is one per process; here the tests share it. */
    @After
    public void tearDown() throws Exception {
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        DJISDKManager.getInstance().stopConnectionToProduct();
        waitFor(() -> DJISDKManager.getInstance().getProduct() == null);
        Field registered = DJISDKManager.class.getDeclaredField("_registered");
        registered.setAccessible(true);
        registered.set(DJISDKManager.getInstance(), false);
    }

    @Test
    public void job5_onTheDeviceListTheGalleryClosesWhenTheDroneDisconnects() throws Exception {
        List<IMediaBlob> blobs = connectDrone(1);
        _activity.showGalleryForItem(6, blobs.get(0).getId());
        idle();
        assertTrue(gallery().getViewModel().isDeviceMode());
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, "");
        waitFor(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(_activity.getCurrentTab().getTag()));
    }

    @Test
    public void job6_theAnchorShowsTheDownloadAndTheFinishedDownloadReloadsThePage() throws Exception {
        List<IMediaBlob> blobs = connectDrone(2);
        _activity.showGalleryForItem(6, blobs.get(1).getId());
        idle();
        FragmentMediaHolder page = ((AdapterImageGallery) ((ViewPager) find(R.id.viewPager)).getAdapter()).getCurrentItem();
        assertFalse(page.isPreparedWithLocal());
        View anchor = find(R.id.anchorTasks);
        boolean[] shown = new boolean[1];
        _activity.getViewModel().getLiveTasksStatus().observe(_activity, status -> shown[0] |= anchor.isShown());

        click(R.id.btnDownload);
        waitFor(() -> page.isPreparedWithLocal());
        assertTrue(shown[0]);
        assertEquals(View.GONE, anchor.getVisibility());
        assertEquals(1, libraryBlobs().size());

        assertTrue(anchor.performClick());
        idle();
        assertEquals(MainActivity.TAB_FRAGMENT_TASKS, _activity.getCurrentTab().getTag());
    }

    static void drag(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void job7_a360PanoramaAsksForTheDownloadThenShowsTheSphereAndItsPointer() throws Exception {
        List<IMediaBlob> blobs = connectDrone(2);
        entity(blobs.get(0)).PanoramaMode = BlobPanoramaModes.SPHERE;
        entity(blobs.get(1)).PanoramaMode = BlobPanoramaModes.HORIZONTAL;
        _activity.showGalleryForItem(6, blobs.get(1).getId());
        idle();

        assertTrue(page().findViewById(R.id.btnOpen).performClick());
        assertEquals(_activity.getString(R.string.unsupported_3d_preview), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((ViewPager) find(R.id.viewPager)).setCurrentItem(0);
        idle();
        assertTrue(page().findViewById(R.id.btnOpen).performClick());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(_activity.getString(R.string.ask_download_panorama), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> blobs.get(0).isLocal());

        assertTrue(page().findViewById(R.id.btnOpen).performClick());
        idle();
        View pano = gallery().getCurrentTab().getView();
        assertEquals(FragmentGalleryBase.TAB_FRAGMENT_PANORAMA, gallery().getCurrentTab().getTag());
        assertEquals(_activity.getString(R.string.pano_type_360), ((TextView) pano.findViewById(R.id.title_header_subtitle)).getText());
        View sphere = pano.findViewById(R.id.vrPanoramaView);
        waitFor(() -> Color.red(pixel(sphere, sphere.getWidth() / 2, sphere.getHeight() / 2)) > 150);
        drag(sphere, 200, 100);
        float[] yaw = new float[2];
        ((VrPanoramaView) sphere).getHeadRotation(yaw);
        assertTrue(yaw[0] > 10);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(yaw[0], pano.findViewById(R.id.point_view).getRotation(), 0.01f);
    }

    @Test
    public void job8_aWidePanoramaPansWithDragsAndItsPointerFollows() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg400x100");
        entity(blobs.get(0)).PanoramaMode = BlobPanoramaModes.WIDE_180;
        open(blobs.get(0));
        assertTrue(page().findViewById(R.id.btnOpen).performClick());
        idle();
        View pano = gallery().getCurrentTab().getView();
        assertEquals(_activity.getString(R.string.pano_type_180), ((TextView) pano.findViewById(R.id.title_header_subtitle)).getText());
        PanoramaImageView image = pano.findViewById(R.id.panorama_image_view);
        View pointer = pano.findViewById(R.id.point_view);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(90f, pointer.getRotation(), 0f);

        drag(image, 100, 300);
        assertEquals(72f, pointer.getRotation(), 0.01f);
        drag(image, 0, 2000);
        assertEquals(0f, pointer.getRotation(), 0.01f);
        int left = pixel(image, 5, image.getHeight() / 2);
        drag(image, 2000, 0);
        assertEquals(180f, pointer.getRotation(), 0.01f);
        int right = pixel(image, 5, image.getHeight() / 2);
        assertTrue(Color.red(left) > 150 && Color.red(right) < 100);
    }

    /** Picks the row of the panorama menu (opened from its button) that shows the text. */
    void menu(View pano, int text) {
        // past the first-time tips, so that the menu is the latest popup
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(pano.findViewById(R.id.context_menu).performClick());
        idle();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getCount(); i++)
            if (((TextView) rows.getAdapter().getView(i, null, rows)).getText().toString().equals(_activity.getString(text).toUpperCase()))
                rows.performItemClick(rows.getChildAt(i), i, i);
        idle();
    }

    @Test
    public void job9_thePanoramaMenuSharesAndOpensTheHelpPage() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg400x100");
        entity(blobs.get(0)).PanoramaMode = BlobPanoramaModes.SPHERE;
        open(blobs.get(0));
        assertTrue(page().findViewById(R.id.btnOpen).performClick());
        idle();
        View pano = gallery().getCurrentTab().getView();

        menu(pano, R.string.share);
        assertEquals(EAction.SHARE.ordinal(), childTab(FragmentGalleryBase.TAB_EXPORT_SETTINGS).getInt("Action"));
        menu(pano, R.string.support);
        Intent browser = shadowOf(_activity).getNextStartedActivity();
        assertEquals(ActivitySimpleBrowser.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("Url").startsWith("https://"));
    }
}
