/*
 * Robolectric tests that launch MainActivity with a USB-accessory-attached intent and check the
 * drone connection. They check that the DJISDKManager singleton connects and that the card folder
 * named by a system property is listed in the device tab. They also check thumbnails and previews,
 * and that the connection drops and returns when that property is cleared and set again. setUp
 * writes three JPEGs and a three-second MP4 with chosen modification times, then sets the
 * property; tearDown clears it. Background work posts back to the main looper, so the helpers poll
 * and idle it until a condition holds. The singleton outlives a test, so its private state is
 * reset before each one.
 */
package company.km.syncdji.android.dji_service.view_models;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbAccessory;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.storage.VideoFrames;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaGroup;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;
import company.km.syncdji.android.dji_service.IDjiConnectionState;
import company.km.syncdji.android.dji_service.PermissionsUtil;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import dji.sdk.sdkmanager.DJISDKManager;

import org.jcodec.api.SequenceEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in drone (a card folder) connected over USB and its media in the device tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroneConnectionTest {
    /**
     * Milliseconds in a day, 86,400,000. The 1000L operand makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    @Rule
    public TemporaryFolder _temp = new TemporaryFolder();
    /**
     * Robolectric gives each test a fresh application, on which the permission grants below are
     * recorded.
     */
    private final Application _app = RuntimeEnvironment.getApplication();
    private File _card;

    /** The stand-in SDK is one per class loader, which Robolectric shares between tests. */
    public static void resetStandInSdk() throws Exception {
        // Through reflection, "_registered" is set to false and "_product" to null; any other name
        // added to this array would also get false.
        for (String name : new String[]{"_registered", "_product"}) {
            Field field = DJISDKManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(DJISDKManager.getInstance(), name.equals("_product") ? null : false);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetStandInSdk();
        _card = _temp.newFolder("card");
        // GregorianCalendar months are zero-based, so 4 is the fifth month. The time is noon in
        // the default time zone, so the day offsets below never cross midnight.
        long noon = new GregorianCalendar(2024, 4, 3, 12, 0).getTimeInMillis();
        // The files fall on three calendar days: 0001 two days back, 0002 and 0003 one day back a
        // minute apart, and 0004 on the day itself. The device list therefore has three day
        // headers over four files, and red is the oldest, so it is last.
        jpeg("DJI_0001.JPG", Color.RED, noon - 2 * DAY);
        jpeg("DJI_0002.JPG", Color.GREEN, noon - DAY);
        jpeg("DJI_0003.JPG", Color.BLUE, noon - DAY + 60_000);
        mp4("DJI_0004.MP4", 3, noon);
        // The property is set only after every file is written, so a connection never sees a
        // half-filled folder.
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, _card.getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
    }

    private void jpeg(String name, int color, long date) throws Exception {
        // The 400x300 size is what the tests check: previews keep width 400, and thumbnails are
        // 160 wide.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(_card, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Writing the file resets its modification time, so the date is set afterwards; the tests
        // compare a blob's creation date with this value.
        file.setLastModified(date);
    }

    /** A one-frame-per-second H.264 MP4 of a plain colour, encoded by jcodec. */
    private void mp4(String name, int seconds, long date) throws Exception {
        File file = new File(_card, name);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // At one frame per second each encoded frame adds one second, so 3 frames give the 3.0 s
        // duration asserted later. The thumbnail test samples the frame centre, (32, 24).
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 1);
        for (int i = 0; i < seconds; i++)
            encoder.encodeNativeFrame(VideoFrames.toPicture(frame));
        encoder.finish();
        file.setLastModified(date);
    }

    private void grantPermissions() {
        // These are the two runtime permissions the connection waits for; the permissions test
        // shows that without them nothing connects.
        shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    private static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so view-model
        // observers are live on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in all. A last idle
     * and an assertion follow, so a condition that never holds fails the test instead of hanging
     * it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The device tab after a USB attach, once the card is listed. */
    private MainActivity connectAndList() throws Exception {
        grantPermissions();
        // The attach intent at launch is what starts the connection.
        MainActivity activity = launch(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        ((RadioButton) activity.findViewById(R.id.rbDevice)).setChecked(true);
        ViewModelSync4Dji model = activity.getViewModel();
        // Four blobs means every file on the card is listed; the group headers are not counted.
        await(() -> deviceItems(model).size() == 4);
        return activity;
    }

    private static List<IMediaBlob> deviceItems(ViewModelSync4Dji model) {
        return blobs(model.getDeviceBlobs().getValue());
    }

    private static List<IMediaBlob> blobs(BlobsContent content) {
        List<IMediaBlob> result = new ArrayList<>();
        // A null value, before the LiveData is first set, counts as empty. Only ModelMediaItem
        // entries are kept, so day headers drop out.
        for (IModelMediaItem item : content == null ? new ArrayList<IModelMediaItem>() : content.getItems()) {
            if (item instanceof ModelMediaItem)
                result.add(((ModelMediaItem) item).getBlob());
        }
        return result;
    }

    private static Bitmap decode(ISync4DjiContext context, String name) throws Exception {
        // Thumbnail and preview names are resolved to files through StorageUtil.getThumbFile, then
        // decoded.
        try (InputStream in = new FileInputStream(StorageUtil.getThumbFile(context, name))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Compares blue, green and red (shifts 0, 8, 16) each within 24 and ignores alpha, because
     * JPEG shifts colours slightly. For example, Color.RED gives 255 at shift 16 and 0 at the
     * other two.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals((expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 24);
    }

    @Test
    public void usbAttachConnectsTheDrone() throws Exception {
        grantPermissions();
        MainActivity activity = launch(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        ViewModelSync4Dji model = activity.getViewModel();
        RadioButton device = activity.findViewById(R.id.rbDevice);
        // The device button shows the model name and battery level once the product and battery
        // status arrive, so waiting on its text waits for both.
        await(() -> "Mavic 2 Pro 100%".equals(device.getText().toString()));

        IDjiConnectionState state = model.getLiveConnectionState().getValue();
        assertTrue(state.isDeviceConnected() && state.isDrone());
        assertEquals("Mavic 2 Pro", state.getDeviceModel());
        assertEquals(100, model.getBatteryStatus().getValue().getChargePercent());
        // The connection also stores the device in the repository under its id.
        assertEquals("Mavic 2 Pro", new Sync4DjiRepository(_app).getDevice(state.getDeviceId()).Model);
    }

    @Test
    public void deviceTabListsTheCardNewestFirstWithThumbnailsAndPreviews() throws Exception {
        MainActivity activity = connectAndList();
        ViewModelSync4Dji model = activity.getViewModel();
        List<IModelMediaItem> items = model.getDeviceBlobs().getValue().getItems();
        // The list is [header, MP4, header, 0003, 0002, header, 0001], so indices 0 and 2 are
        // headers. In the blob-only list the video is at 0 and red at 3.
        assertEquals(7, items.size()); // three days, four files
        assertTrue(items.get(0) instanceof ModelMediaGroup && items.get(2) instanceof ModelMediaGroup);
        List<IMediaBlob> blobs = deviceItems(model);
        IMediaBlob video = blobs.get(0);
        IMediaBlob red = blobs.get(3);
        assertTrue(video.isVideo() && red.isPicture());
        assertEquals(3.0, video.getVideoInfo().getDuration(), 0.01);
        assertEquals(new File(_card, "DJI_0001.JPG").length(), red.size());
        assertEquals(new File(_card, "DJI_0001.JPG").lastModified(), red.getCreationDate());
        RecyclerView list = activity.findViewById(R.id.pnlDevice).findViewById(R.id.lstMedia);
        assertEquals(7, list.getAdapter().getItemCount());

        // Thumbnails are made in the background, and a name appears only once the file is written.
        await(() -> red.getThumbName() != null && video.getThumbName() != null);
        assertColor(Color.BLUE, decode(model.SyncDji, video.getThumbName()).getPixel(32, 24));
        Bitmap thumb = decode(model.SyncDji, red.getThumbName());
        // The 400-pixel picture is scaled to a 160-wide thumbnail; (80, 60) is sampled inside it.
        assertEquals(160, thumb.getWidth());
        assertColor(Color.RED, thumb.getPixel(80, 60));
        List<ThumbFile> previews = new ArrayList<>();
        // A preview keeps the full 400-pixel width, unlike the thumbnail.
        model.fetchPreview(red, previews::add);
        await(() -> red.getPreviewName() != null && !previews.isEmpty());
        assertEquals(400, decode(model.SyncDji, previews.get(0).getName()).getWidth());
    }

    @Test
    public void libraryItemsGetThumbnailsAndVideoPostersFromTheirFiles() throws Exception {
        // A plain launch with no attach intent, so only library media is involved.
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ViewModelSync4Dji model = activity.getViewModel();
        List<MediaObject> media = new ArrayList<>();
        for (String name : new String[]{"DJI_0002.JPG", "DJI_0004.MP4"}) {
            MediaObject item = new MediaObject();
            item.path = new File(_card, name).getAbsolutePath();
            item.name = name;
            item.date = new File(_card, name).lastModified();
            item.mimeType = name.endsWith("MP4") ? "video/mp4" : "image/jpeg";
            media.add(item);
        }
        // Both files are added as local library media; the list is newest first, so the noon video
        // comes before green.
        model.SyncDji.getBlobContext().addCustomMedia(media);
        await(() -> blobs(model.getLibraryBlobs().getValue()).size() == 2);
        IMediaBlob video = blobs(model.getLibraryBlobs().getValue()).get(0);
        IMediaBlob green = blobs(model.getLibraryBlobs().getValue()).get(1);
        assertTrue(green.isLocal() && green.isPicture() && video.isVideo());

        // The callback does nothing: the call only starts thumbnail generation, and the test then
        // polls the blob's thumbnail name.
        model.fetchThumbnail(green, thumb -> { });
        await(() -> green.getThumbName() != null);
        assertColor(Color.GREEN, decode(model.SyncDji, green.getThumbName()).getPixel(80, 60));

        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the noise frame the same on every run; alpha is forced opaque by the OR.
        Random random = new Random(1);
        for (int x = 0; x < 640; x++)
            for (int y = 0; y < 360; y++)
                frame.setPixel(x, y, 0xFF000000 | random.nextInt());
        // The frame is attached as the video's preview; the 640 width asserted below shows it is
        // stored unscaled.
        model.SyncDji.getBlobContext().attachVideoPreview(video, frame);
        await(() -> video.getPreviewName() != null);
        List<ThumbFile> previews = new ArrayList<>();
        model.fetchPreview(video, previews::add);
        await(() -> previews.size() == 1);
        assertEquals(video.getPreviewName(), previews.get(0).getName());
        assertEquals(640, decode(model.SyncDji, previews.get(0).getName()).getWidth());
    }

    @Test
    public void droneGoneEmptiesTheDeviceTabKeepsTheQueueAndReconnects() throws Exception {
        grantPermissions();
        // Lets the lost-connection notification be posted.
        shadowOf(_app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The controller is kept so newIntent can deliver the second attach at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)).setup();
        ViewModelSync4Dji model = controller.get().getViewModel();
        await(() -> deviceItems(model).size() == 4);
        IMediaBlob video = deviceItems(model).get(0);
        String deviceId = video.getDeviceId();
        // The drone goes away right after a download is queued: the task queue holds it till then.
        CountDownLatch hold = new CountDownLatch(1);
        // The callback blocks on hold until countDown below. The download queued next therefore
        // cannot proceed until the drone is gone.
        model.SyncDji.getOperationsManager().findProcessingItems(deviceId, new ArrayList<>(), found -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        model.processAction(Collections.singletonList(video), 1, null);
        // Select mode is turned on for location 6; after the drop it must be off, while the device
        // list still reports location 6.
        model.setSelectMode(6, true);
        // Clearing the folder property is what the test expects to end the connection.
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        await(() -> !model.getDeviceInfo().IsConnected && deviceItems(model).isEmpty());
        hold.countDown();
        NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is the model name, a colon, two spaces, then the string resource.
        String lost = "Mavic 2 Pro:  " + _app.getString(R.string.sync_lost_connection_with_your_drone);
        await(() -> !model.isSelectMode(6) && shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> lost.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        assertEquals(6, model.getDeviceBlobs().getValue().getLocation());
        assertFalse(video.isLocal());
        // The queued download survives the disconnect as one stored operation for this device.
        assertEquals(1, new Sync4DjiRepository(_app).getOperations(deviceId).size());

        // Deleting 0001 makes the relisted card three files long. The same video object becoming
        // local again shows the blob is reused across the reconnect.
        assertTrue(new File(_card, "DJI_0001.JPG").delete());
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, _card.getAbsolutePath());
        controller.newIntent(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        await(() -> deviceItems(model).size() == 3 && video.isLocal());
    }

    @Test
    public void withoutPermissionsNothingConnectsUntilTheyAreGranted() throws Exception {
        MainActivity activity = launch(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        ViewModelSync4Dji model = activity.getViewModel();
        // Time for a connection to happen if it were going to, so the negative check means
        // something.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.getDeviceInfo().IsConnected);

        PermissionsUtil.requestPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code PermissionsUtil uses.
        assertEquals(8192, request.requestCode);
        grantPermissions();
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        await(() -> model.getDeviceInfo().IsConnected);
    }

    @Test
    public void usbPermissionBroadcastConnectsOnlyWhenGrantedWithAnAccessory() throws Exception {
        grantPermissions();
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ViewModelSync4Dji model = activity.getViewModel();
        String action = "company.km.syncfordji.android.USB_PERMISSION";
        // The USB permission receiver must be registered under this action with
        // RECEIVER_NOT_EXPORTED.
        assertTrue(shadowOf(_app).getRegisteredReceivers().stream().anyMatch(receiver ->
                receiver.intentFilter.hasAction(action) && receiver.flags == Context.RECEIVER_NOT_EXPORTED));
        UsbAccessory accessory = new UsbAccessory("DJI", "RC", "", "1", "", "1");
        Intent denied = new Intent(action).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
        // First an accessory without a grant, then a grant without an accessory; neither may
        // connect.
        activity.sendBroadcast(denied);
        activity.sendBroadcast(new Intent(denied.getAction()).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.getDeviceInfo().IsConnected);

        // putExtra changes the denied intent in place, so this broadcast carries both the
        // accessory and the grant.
        activity.sendBroadcast(denied.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        await(() -> model.getDeviceInfo().IsConnected);
    }

    @Test
    public void suspendedFetchesWaitAndCancelledOnesNeverRun() throws Exception {
        ViewModelSync4Dji model = connectAndList().getViewModel();
        IMediaBlob red = deviceItems(model).get(3);
        IMediaBlob green = deviceItems(model).get(2);
        List<ThumbFile> done = new ArrayList<>();
        model.suspendPreviewTasks();
        // The blob info request is queued after the suspend, so its answer shows the suspend has
        // taken effect.
        CountDownLatch suspended = new CountDownLatch(1); // the blob service passes the command on in turn
        model.fetchBlobInfo(red, info -> suspended.countDown());
        assertTrue(suspended.await(5, TimeUnit.SECONDS));
        model.fetchPreview(red, done::add);
        model.fetchPreview(green, done::add);
        // Gives suspended previews time to run if they wrongly could.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isEmpty());

        // Red's preview is cancelled while still suspended, so on resume only green's runs.
        model.cancelTasks(Collections.singletonList(red), true);
        model.resumePreviewTasks();
        await(() -> done.size() == 1);
        // A further wait shows red's cancelled fetch does not complete late.
        Thread.sleep(500);
        assertEquals(1, done.size());
        assertEquals(green.getPreviewName(), done.get(0).getName());
        assertNull(red.getPreviewName());
    }
}
