/*
 * Runs MainActivity under Robolectric with native graphics to check the media gallery and the
 * panorama viewer from tap to result. Each test either starts the launcher activity and imports
 * library media through addMedia, or calls connectDrone, which fills a card folder named by a
 * system property and starts the activity from a USB attach intent. Helpers then open the gallery
 * on a blob, reach its current page or child tab, and feed synthetic taps, pinches and drags.
 * Main-looper idling after each step lets posted UI work run before assertions, while waitFor
 * polls in real time for background work. tearDown clears the folder property and resets the SDK
 * after every test.
 */
package company.km.syncdji.android.gallery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.dji_service.blobs.BlobPanoramaModes;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.BlobsContent;
import company.km.syncdji.android.dji_service.view_models.DroneConnectionTest;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions.EAction;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.panorama.pano_views.PanoramaImageView;
import company.km.syncdji.android.ui.fragment.preview.AdapterImageGallery;
import company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase;
import company.km.syncdji.android.ui.fragment.preview.FragmentMediaHolder;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import dji.sdk.sdkmanager.DJISDKManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery and panorama preview on library items added as the app does, or on the drone's card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Set by start; one test replaces it after recreate, and every helper reads views through it.
     */
    private MainActivity _activity;
    private ActivityController<MainActivity> _controller;

    private void start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible; the idle
        // afterwards drains messages posted during those callbacks.
        _controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        _activity = _controller.get();
        idle();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * With zero time the paused main looper runs only tasks already due, and the clock does not
     * move.
     */
    private static void idle() {
        idleFor(0);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so delayed posts
     * such as the panorama tip or a tab's closing fire.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls up to 100 times with a 50 ms real sleep, about 5 s in all, idling the looper each
     * round so results posted from background threads reach the views; the final assert fails the
     * test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Adds pictures ("jpgWxH", left half red) and videos ("mp4"), listed in that order. */
    private List<IMediaBlob> addMedia(String... kinds) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<MediaObject> list = new ArrayList<>();
        Paint red = new Paint();
        red.setColor(Color.RED);
        for (int i = 0; i < kinds.length; i++) {
            MediaObject media = new MediaObject();
            // Name is "m", the index, a dot and the kind's first three letters, e.g. "jpg64x48" at
            // index 0 gives "m0.jpg" and "mp4" at index 2 gives "m2.mp4".
            media.name = "m" + i + "." + kinds[i].substring(0, 3);
            media.path = new File(dir, media.name).getPath();
            media.mimeType = kinds[i].startsWith("mp4") ? "video/mp4" : "image/jpeg";
            // Each item is 60 000 ms earlier than the one before, so dates are distinct and fall
            // with the index.
            media.date = 1_700_000_000_000L - i * 60_000L;
            try (FileOutputStream out = new FileOutputStream(media.path)) {
                if (kinds[i].startsWith("jpg")) {
                    // The text after "jpg" is the size: "64x48" splits into width 64 and height
                    // 48.
                    String[] size = kinds[i].substring(3).split("x");
                    // The red channel of the base colour is 10 times the index, so pictures
                    // differ; the left half is then painted pure red, which the panorama test
                    // reads back to tell the image's edges apart.
                    Bitmap bitmap = picture(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Color.rgb(10 * i, 100, 200));
                    new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth() / 2f, bitmap.getHeight(), red);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    // A video is 2048 zero bytes; theInfoButtonShowsTheFileDetails expects exactly
                    // this size in the details text.
                    out.write(new byte[2048]);
                }
            }
            list.add(media);
        }
        new ViewModelSettingsHidden().addCustomMedia(list);
        // The import finishes asynchronously, so this waits until the library list holds one blob
        // per kind before returning it; tests index the result by the kinds' order.
        waitFor(() -> blobs(true).size() == kinds.length);
        return blobs(true);
    }

    /** Connects the stand-in drone, whose card holds large pictures of the widths, and shows the device list. */
    private List<IMediaBlob> connectDrone(int... widths) throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        card.mkdirs();
        int pictures = widths.length;
        for (int i = 0; i < pictures; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(card, "DJI_000" + i + ".JPG"))) {
                // Every card picture is 48 px high with green 20 times its index, so widths of 96
                // give 2:1 pictures.
                picture(widths[i], 48, Color.rgb(200, 20 * i, 0)).compress(Bitmap.CompressFormat.JPEG, 90, out);
                // 8 << 20 is 8 388 608 zero bytes appended after the JPEG data, so each card file
                // is large.
                out.write(new byte[8 << 20]);
            }
        }
        // The SDK reads the card folder from this property; a later test sets it to empty to make
        // the drone go away, and tearDown clears it.
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, card.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Location and phone-state permissions are granted before the activity starts from the USB
        // accessory intent.
        start(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        ((RadioButton) _activity.findViewById(R.id.rbDevice)).setChecked(true);
        // Checking the device radio button switches to the device list; the wait ends once it
        // shows one blob per picture.
        waitFor(() -> blobs(false).size() == pictures);
        return blobs(false);
    }

    /** The stand-in SDK is one per process, as the real one: here the tests share it. */
    @After
    public void tearDown() throws Exception {
        // Cleared before the reset so that the next test begins with no card folder.
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        DroneConnectionTest.resetStandInSdk();
    }

    /**
     * Reads the current value of the library or device list; a null value yields an empty list,
     * and only ModelMediaItem rows carry blobs, so header rows are skipped.
     */
    private List<IMediaBlob> blobs(boolean library) {
        BlobsContent content = (library ? _activity.getViewModel().getLibraryBlobs() : _activity.getViewModel().getDeviceBlobs()).getValue();
        List<IMediaBlob> blobs = new ArrayList<>();
        if (content != null)
            for (IModelMediaItem item : content.getItems())
                if (item instanceof ModelMediaItem)
                    blobs.add(((ModelMediaItem) item).getBlob());
        return blobs;
    }

    /**
     * Tests change entity fields through this, such as Duration, MediaType, Type or PanoramaMode,
     * to steer which editor or preview a page offers.
     */
    private static EntityBlob entity(IMediaBlob blob) {
        return ((DjiBlob) blob).getEntity();
    }

    /**
     * Tests pass location 1 for the library and 6 for the device list.
     */
    private void open(int location, IMediaBlob blob) {
        _activity.showGalleryForItem(location, blob.getId());
        idle();
    }

    private FragmentGalleryBase gallery() {
        // Casts the current tab, so calling this while another tab is on top throws.
        return (FragmentGalleryBase) _activity.getCurrentTab();
    }

    private String top() {
        return _activity.getCurrentTab().getTag();
    }

    private View find(int id) {
        // Searches the gallery fragment's own view, which holds the header and action panels
        // outside the pager.
        return gallery().getView().findViewById(id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private FragmentMediaHolder holder() {
        // The fragment of the pager's current page as its adapter reports it.
        return ((AdapterImageGallery) ((ViewPager) find(R.id.viewPager)).getAdapter()).getCurrentItem();
    }

    private View page(int id) {
        return holder().getView().findViewById(id);
    }

    private void swipe(int position) {
        ((ViewPager) find(R.id.viewPager)).setCurrentItem(position);
        // The idle lets the new page's fragment attach and the header update before assertions.
        idle();
    }

    private void click(View view) {
        // performClick returns true only when a click listener exists, so this also catches a view
        // with no handler.
        assertTrue(view.performClick());
        idle();
    }

    private void deleteAtOnce() {
        // With "approve_actions" off the delete button removes files at once instead of opening
        // the delete tab; commit writes synchronously so the next click already sees it.
        PreferenceManager.getDefaultSharedPreferences(_activity).edit().putBoolean("approve_actions", false).commit();
    }

    /** The arguments of the child tab on top, which then closes as its screen would. */
    private Bundle childTab(String tag) {
        FragmentTabsBase tab = gallery().getCurrentTab();
        assertEquals(tag, tab.getTag());
        // Closes through the gallery as the child screen would; 200 ms of looper time lets the
        // removal finish before isAdded is checked, and the arguments stay readable afterwards.
        gallery().onCloseFragment(tab, null);
        idleFor(200);
        assertFalse(tab.isAdded());
        return tab.getArguments();
    }

    private static MotionEvent event(int action, float x1) {
        // Two pointers with ids 0 and 1; pointer 0 stays at x 100 and pointer 1 at x1, both at y
        // 0, so the span is x1 minus 100.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[1].x = x1;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger down, a second one spans[0] px away, moving to each span, then both up. */
    private static void pinch(View view, int... spans) {
        // Puts pointer index 1 into the action's index bits, so the POINTER_DOWN and POINTER_UP
        // events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 100 + spans[0]));
        // Each move sets the span in turn: 300, 600, 1200 spreads the fingers fourfold, and 600,
        // 300, 150 closes them again.
        for (int span : spans)
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + span));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 100));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, 0, 0));
        idle();
    }

    private static void drag(View view, float fromX, float toX) {
        // A single move between down and up, horizontal at y 100, 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static int red(View view, int x) {
        // Renders the view into an offscreen bitmap of its size and reads the red channel on the
        // middle row at x; the view must be laid out with a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Color.red(bitmap.getPixel(x, view.getHeight() / 2));
    }

    private View openPano(IMediaBlob blob) {
        // Location 1, so only library blobs can be opened this way; the assert makes the test fail
        // early if the open button did not push the panorama tab.
        open(1, blob);
        click(page(R.id.btnOpen));
        assertEquals(TAB_FRAGMENT_PANORAMA, gallery().getCurrentTab().getTag());
        return gallery().getCurrentTab().getView();
    }

    @Test
    public void aTapOnAListItemOpensTheGalleryOnIt() throws Exception {
        start();
        addMedia("jpg64x48", "jpg64x48", "mp4");
        // the day's header is row 0
        click(((RecyclerView) _activity.findViewById(R.id.lstMedia)).findViewHolderForAdapterPosition(2).itemView);

        // Row 0 is a date header, so adapter position 2 is the second item: gallery position 1 and
        // header "2/3".
        assertEquals(MainActivity.TAB_FRAGMENT_GALLERY, top());
        assertEquals(1, gallery().getViewModel().getCurrentPosition());
        assertEquals("2/3", text(gallery().getView(), R.id.txtHeader));
    }

    @Test
    public void tapTogglesTheControlsZoomLocksPagingAVideoPlays() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg64x48", "jpg64x48", "mp4");
        open(1, blobs.get(0));
        View picture = page(R.id.imgPreview);
        // The first tap on the picture hides the action panel; the second shows the controls
        // again.
        click(picture);
        assertEquals(View.INVISIBLE, find(R.id.pnlActions).getVisibility());
        click(picture);
        assertEquals(View.VISIBLE, find(R.id.pnlNavigation).getVisibility());

        ViewPager pager = (ViewPager) find(R.id.viewPager);
        // A plain down event probes whether the pager takes touches, which tells if paging is
        // allowed.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Spreading the fingers zooms the picture to scale 2 while the controls stay visible, and
        // the pager refuses touches so a zoomed picture cannot be paged away.
        pinch(picture, 300, 600, 1200);
        assertEquals(2f, picture.getScaleX(), 0.01f);
        assertEquals(View.VISIBLE, find(R.id.pnlNavigation).getVisibility());
        assertFalse(pager.onTouchEvent(down));
        // Closing the fingers brings the scale back to exactly 1, and the pager takes touches
        // again.
        pinch(picture, 600, 300, 150);
        assertEquals(1f, picture.getScaleX(), 0f);
        assertTrue(pager.onTouchEvent(down));

        // Index 2 is the video, whose page has a play button instead of a zoomable picture.
        swipe(2);
        assertEquals("3/3", text(gallery().getView(), R.id.txtHeader));
        assertEquals(blobs.get(2), gallery().getViewModel().getBlob());
        click(page(R.id.btnPlay));
        // The player's item is the blob's local data file, resolved from its file identifier.
        assertEquals(Uri.fromFile(StorageUtil.getDataFile(_activity, blobs.get(2).getFileIdentifier())),
                ((PlayerView) page(R.id.playerView)).getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void theInfoButtonShowsTheFileDetails() throws Exception {
        start();
        // Index 1 of the two added items is the 2048-byte video "m1.mp4".
        open(1, addMedia("jpg64x48", "mp4").get(1));
        View info = find(R.id.fileInfoView);
        assertEquals(View.GONE, info.getVisibility());

        click(find(R.id.btnInfo));
        assertEquals(View.VISIBLE, info.getVisibility());
        // The details are filled asynchronously after the panel shows, hence the wait for a
        // non-empty name.
        waitFor(() -> text(info, R.id.txtInfoName).length() > 0);
        assertEquals("m1.mp4", text(info, R.id.txtInfoName));
        String details = text(info, R.id.txtInfoDetails);
        assertTrue(details, details.startsWith(StorageUtil.getSizeString(2048) + "\n2023-11-1"));
        click(find(R.id.btnInfo));
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void eachActOfAPageReachesItsJob() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg64x48", "mp4", "mp4", "jpg64x48", "jpg64x48");
        // Only the first video gets a 12 s duration; the second keeps its default and later draws
        // the too-small trim title.
        entity(blobs.get(1)).Duration = 12;
        // Marking a picture as DNG makes its edit button show the coming-soon dialog.
        entity(blobs.get(3)).MediaType = DjiBlob.MEDIA_DNG;
        entity(blobs.get(4)).Type = DjiBlob.TYPE_HYPERLAPSE;
        open(1, blobs.get(0));

        click(find(R.id.btnLike));
        assertTrue(find(R.id.btnLike).isSelected());
        // Liking the item sets its flags to 2 once the save completes.
        waitFor(() -> blobs.get(0).getFlags() == 2);
        click(find(R.id.btnColor));
        // Item 1 of the colour dialog tags the blob "red".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "red".equals(blobs.get(0).getTag()));
        // a library file is not downloaded but saved to the phone's gallery
        click(find(R.id.btnDownload));
        assertEquals(EAction.SHARE_TO_LIB.ordinal(), childTab(TAB_EXPORT_SETTINGS).getInt("Action"));
        click(find(R.id.btnShare));
        assertEquals(EAction.SHARE.ordinal(), childTab(TAB_EXPORT_SETTINGS).getInt("Action"));
        click(find(R.id.btnEdit));
        // The style tab's Count is 5, the number of items added in this test.
        assertEquals(5, childTab(TAB_FRAGMENT_BLOB_STYLE).getInt("Count"));
        click(find(R.id.btnDelete));
        // With approvals on, delete opens the delete tab listing only the current item's id.
        assertEquals(List.of(blobs.get(0).getId()), childTab(TAB_DELETE_FILES).getStringArrayList("Items"));

        swipe(1);
        click(find(R.id.btnEdit));
        childTab(TAB_FRAGMENT_VIDEO_TRIM);
        swipe(4);
        click(find(R.id.btnEdit));
        childTab(TAB_FRAGMENT_HYPERLAPSE);
        swipe(2);
        click(find(R.id.btnEdit));
        assertEquals(_activity.getString(R.string.trim_file_is_too_small_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        swipe(3);
        click(find(R.id.btnEdit));
        assertEquals(_activity.getString(R.string.coming_soon), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        deleteAtOnce();
        click(find(R.id.btnDelete));
        // With approvals off, delete on the DNG page removes it directly: four items remain and
        // its data file is gone.
        waitFor(() -> gallery().getViewModel().getItemsCount() == 4);
        assertFalse(StorageUtil.getDataFile(_activity, blobs.get(3).getFileIdentifier()).exists());
    }

    @Test
    public void backOrCloseReturnsToTheItemAndAnEmptyGalleryCloses() throws Exception {
        start();
        String[] kinds = new String[30];
        Arrays.fill(kinds, "jpg8x8");
        List<IMediaBlob> blobs = addMedia(kinds);
        RecyclerView list = _activity.findViewById(R.id.lstMedia);
        // With 30 items, row 29 is off screen at first and has no bound view holder.
        assertEquals(null, list.findViewHolderForAdapterPosition(29));

        // Blob 28 sits at row 29 because of the header row; leaving the gallery scrolls the list
        // to it.
        open(1, blobs.get(28));
        click(find(R.id.btnBack));
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, top());
        idle();
        assertNotNull(list.findViewHolderForAdapterPosition(29));
        list.scrollToPosition(0);
        idle();
        open(1, blobs.get(27));
        _activity.onBackPressed();
        idle();
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, top());
        assertNotNull(list.findViewHolderForAdapterPosition(28));

        deleteAtOnce();
        // Removing 29 of the 30 blobs leaves only blob 0; deleting it from the gallery empties the
        // gallery, which then closes itself.
        _activity.getViewModel().removeBlobs(1, blobs.subList(1, 30));
        waitFor(() -> blobs(true).size() == 1);
        open(1, blobs.get(0));
        click(find(R.id.btnDelete));
        waitFor(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(top()));
    }

    @Test
    public void theAnchorShowsTheDownloadThatThenReloadsThePage() throws Exception {
        // Location 6 opens the device list's gallery on the second card picture, which is not yet
        // on the phone.
        open(6, connectDrone(64, 64).get(1));
        FragmentMediaHolder holder = holder();
        assertFalse(holder.isPreparedWithLocal());
        View anchor = find(R.id.anchorTasks);
        // The anchor showing queued tasks is checked in TasksTest, where the queue is held.
        click(find(R.id.btnDownload));
        // Download finishes when the page reloads from the local file; the anchor is then hidden
        // and the library holds the copy.
        waitFor(holder::isPreparedWithLocal);
        assertEquals(View.GONE, anchor.getVisibility());
        assertEquals(1, blobs(true).size());
        click(anchor);
        assertEquals(MainActivity.TAB_FRAGMENT_TASKS, top());
        // job 5: on the device list the gallery closes when the drone goes away
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, "");
        waitFor(() -> MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES.equals(top()));
    }

    @Test
    public void aDronePanoramaIsDownloadedThenShownAsASphereWithItsPointer() throws Exception {
        // 2:1 pictures are spheres; a horizontal panorama, which proportions don't tell, has no 3D preview
        List<IMediaBlob> blobs = connectDrone(96, 96);
        // Both card pictures are 96x48, i.e. 2:1; marking the second as horizontal makes its open
        // button report the unsupported preview.
        entity(blobs.get(1)).PanoramaMode = BlobPanoramaModes.HORIZONTAL;
        open(6, blobs.get(1));
        click(page(R.id.btnOpen));
        assertEquals(_activity.getString(R.string.unsupported_3d_preview), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        swipe(0);
        click(page(R.id.btnOpen));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(_activity.getString(R.string.ask_download_panorama), shadowOf(ask).getMessage());
        // Confirming the dialog downloads the first picture; its blob becomes local before it
        // opens as a sphere.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> blobs.get(0).isLocal());

        click(page(R.id.btnOpen));
        View pano = gallery().getCurrentTab().getView();
        assertEquals(_activity.getString(R.string.pano_type_360), text(pano, R.id.title_header_subtitle));
        VrPanoramaView sphere = pano.findViewById(R.id.vrPanoramaView);
        // The sphere renders asynchronously; its centre turns red once the picture, red 200 for
        // card picture 0, is drawn.
        waitFor(() -> red(sphere, sphere.getWidth() / 2) > 150);
        // Dragging 100 px left turns the head by more than 10 degrees of yaw.
        drag(sphere, 200, 100);
        float[] yaw = new float[2];
        sphere.getHeadRotation(yaw);
        assertTrue(yaw[0] > 10);
        // The pointer follows the yaw after 100 ms of looper time.
        idleFor(100);
        assertEquals(yaw[0], pano.findViewById(R.id.point_view).getRotation(), 0.01f);
    }

    @Test
    public void aWidePanoramaPansWithDragsAndItsPointerFollows() throws Exception {
        start();
        View pano = openPano(addMedia("jpg400x100").get(0));
        // The 400x100 picture, 4:1, gets the 180 subtitle and the pointer starts at 90 degrees.
        assertEquals(_activity.getString(R.string.pano_type_180), text(pano, R.id.title_header_subtitle));
        PanoramaImageView image = pano.findViewById(R.id.panorama_image_view);
        View pointer = pano.findViewById(R.id.point_view);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(90f, pointer.getRotation(), 0f);

        // A 200 px drag to the right turns the pointer from 90 to 72.
        drag(image, 100, 300);
        assertEquals(72f, pointer.getRotation(), 0.01f);
        // An overlong drag stops at the left edge: pointer 0 and the red left half on screen; the
        // opposite drag stops at 180 with the blue-green right half, red 0, on the left.
        drag(image, 0, 2000);
        assertEquals(0f, pointer.getRotation(), 0.01f);
        assertTrue(red(image, 5) > 150);
        drag(image, 2000, 0);
        assertEquals(180f, pointer.getRotation(), 0.01f);
        assertTrue(red(image, 5) < 100);

        // a picture as wide for its height as the view has nothing to pan, and is drawn whole
        PanoramaImageView square = new PanoramaImageView(_activity);
        square.setEnablePanoramaMode(true);
        // A 100x100 picture in a 100x100 view has no width to pan and is drawn whole, red at the
        // centre.
        square.setImageBitmap(picture(100, 100, Color.RED));
        square.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        square.layout(0, 0, 100, 100);
        assertTrue(red(square, 50) > 150);
    }

    /** Picks the row of the panorama menu that shows the text. */
    private void menu(View pano, int text) {
        idleFor(1000); // past the first-time tip, so that the menu is the latest popup
        click(pano.findViewById(R.id.context_menu));
        // The menu popup's content is a ListView; each row whose text equals the upper-cased
        // string is clicked.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getCount(); i++)
            if (((TextView) rows.getAdapter().getView(i, null, rows)).getText().toString().equals(_activity.getString(text).toUpperCase()))
                rows.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void thePanoramaMenuSharesAndOpensTheHelpPage() throws Exception {
        start();
        View pano = openPano(addMedia("jpg400x200").get(0));
        menu(pano, R.string.share);
        // Share opens the export tab with the SHARE action; support starts the in-app browser on
        // an https address.
        assertEquals(EAction.SHARE.ordinal(), childTab(TAB_EXPORT_SETTINGS).getInt("Action"));
        menu(pano, R.string.support);
        Intent browser = shadowOf(_activity).getNextStartedActivity();
        assertEquals(ActivitySimpleBrowser.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("Url").startsWith("https://"));
    }

    @Test
    public void backDismissesTheTipThenClosesChildTabsThenStopsTheVideoThenLeaves() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg400x200", "mp4");
        openPano(blobs.get(0));
        // After 1000 ms the first-time tip popup is showing over the panorama.
        idleFor(1000);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());

        // Each back press undoes one layer: the tip, then the panorama tab, then the share tab,
        // then the playing video, and the last one leaves the gallery.
        _activity.onBackPressed();
        assertFalse(tip.isShowing());
        assertEquals(TAB_FRAGMENT_PANORAMA, gallery().getCurrentTab().getTag());
        _activity.onBackPressed();
        assertEquals(null, gallery().getCurrentTab());
        click(find(R.id.btnShare));
        _activity.onBackPressed();
        assertEquals(null, gallery().getCurrentTab());
        swipe(1);
        click(page(R.id.btnPlay));
        _activity.onBackPressed();
        assertEquals(View.GONE, page(R.id.playerView).getVisibility());
        assertEquals(View.VISIBLE, page(R.id.btnPlay).getVisibility());
        _activity.onBackPressed();
        idle();
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, top());
    }

    @Test
    public void theCurrentItemFollowsDeletionsAndHiddenControlsSurviveRecreation() throws Exception {
        start();
        List<IMediaBlob> blobs = addMedia("jpg8x8", "jpg8x8", "jpg8x8");
        open(1, blobs.get(2));
        deleteAtOnce();
        // Deleting the last of three items moves the gallery to the new last one, so the header
        // reads "2/2".
        click(find(R.id.btnDelete));
        waitFor(() -> gallery().getViewModel().getItemsCount() == 2);
        assertEquals("2/2", text(gallery().getView(), R.id.txtHeader));
        // Removing blob 0 from outside the gallery leaves blob 1 current, as "1/1".
        _activity.getViewModel().removeBlobs(1, blobs.subList(0, 1));
        waitFor(() -> gallery().getViewModel().getItemsCount() == 1);
        assertEquals(blobs.get(1), gallery().getViewModel().getBlob());
        assertEquals("1/1", text(gallery().getView(), R.id.txtHeader));

        // Hiding the controls before recreate checks that the hidden state and the current blob
        // survive the new activity.
        click(page(R.id.imgPreview));
        _activity = _controller.recreate().get();
        idle();
        assertEquals(View.INVISIBLE, find(R.id.pnlNavigation).getVisibility());
        assertEquals(blobs.get(1), gallery().getViewModel().getBlob());
    }
}
