/*
 * Runs the media task flows (downloads, flagging, picked downloads, rejected and selected deletes,
 * the tasks tab, queue restore after restart, cancel and failure) through a real MainActivity and
 * its view model. setUp builds a three-file card folder, clears static singletons that would carry
 * over between tests, disables action approval and connects the drone by pointing
 * DJISDKManager.FOLDER_PROPERTY at the folder. Clearing that property disconnects it again. Every
 * asynchronous step is awaited by pumping the main looper with await. Some tests reach the
 * operations manager by reflection to enqueue directly and block its thread inside the callback.
 */
package company.km.syncdji.android.tasks;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.data_access_layer.EntityOperation;
import company.km.syncdji.android.dji_service.IDjiConnectionState;
import company.km.syncdji.android.dji_service.IOperationsManager;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.Sync4Dji;
import company.km.syncdji.android.dji_service.OperationsManager;
import company.km.syncdji.android.dji_service.blobs.ActiveOperations;
import company.km.syncdji.android.dji_service.blobs.BlobStorage;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.BlobsContent;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.model.UpdateBlobStatesModel;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dji.sdk.sdkmanager.DJISDKManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media tasks through MainActivity, ViewModelSync4Dji and the real OperationsManager, with
 * the stand-in drone serving a card folder of three files.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Folder served as the drone's card, so deleting from the drone removes files here.
     */
    private File _card;
    private MainActivity _activity;
    private ViewModelSync4Dji _model;
    /**
     * Read once the connection is up, and used to look up this device's stored operations.
     */
    private String _deviceId;
    /**
     * A separate repository over the application, used only to read and change stored blobs and
     * operations.
     */
    private Sync4DjiRepository _repository;

    @Before
    public void setUp() throws Exception {
        _card = temp.newFolder("card");
        // File i is DJI_000i.JPG with 3000 + i zero bytes and a time one minute after the previous
        // one; DJI_0002.JPG, for example, has 3002 bytes at 1_600_000_120_000 ms.
        for (int i = 0; i < 3; i++) {
            File file = new File(_card, "DJI_000" + i + ".JPG");
            FileUtils.writeByteArrayToFile(file, new byte[3000 + i]);
            file.setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        // Material's snackbar manager is static, one per JVM: each test starts with none, and
        // with no local broadcast receivers that earlier tests' activities left registered.
        set(null, Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        set(null, LocalBroadcastManager.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // commit writes synchronously, so the setting is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("approve_actions", false).commit();
        start();
        // start has already waited for a connected state, so the value is not null here.
        _deviceId = _model.getLiveConnectionState().getValue().getDeviceId();
        _repository = new Sync4DjiRepository(app);
    }

    @After
    public void tearDown() {
        // Clearing the folder property keeps the next test's drone absent until its own start sets
        // it.
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
    }

    /** Starts MainActivity and connects the drone. */
    private void start() throws Exception {
        _activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        _model = _activity.getViewModel();
        // The stand-in SDK is static, one per JVM: it starts here as in a new process.
        set(DJISDKManager.getInstance(), DJISDKManager.class, "_registered", false);
        set(DJISDKManager.getInstance(), DJISDKManager.class, "_product", null);
        // The folder property is set only after the SDK fields are reset and before tryConnect, so
        // the connection finds the card.
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, _card.getPath());
        _model.tryConnect();
        // The connection counts as ready only once all three card files are listed on the device
        // and the state reports connected.
        await(() -> items(6).size() == 3 && _model.getLiveConnectionState().getValue().isDeviceConnected());
    }

    private void disconnect() throws InterruptedException {
        // Without the folder property the drone is reported as disconnected, which the wait
        // observes.
        System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        await(() -> {
            IDjiConnectionState state = _model.getLiveConnectionState().getValue();
            return state != null && !state.isDeviceConnected();
        });
    }

    /**
     * Location 1 reads the library list and any other value reads the device list. Only
     * ModelMediaItem entries are kept, and missing content gives an empty list.
     */
    private List<IMediaBlob> items(int location) {
        BlobsContent content = (location == 1 ? _model.getLibraryBlobs() : _model.getDeviceBlobs()).getValue();
        List<IMediaBlob> result = new ArrayList<>();
        if (content != null)
            for (IModelMediaItem item : content.getItems())
                if (item instanceof ModelMediaItem)
                    result.add(((ModelMediaItem) item).getBlob());
        return result;
    }

    /**
     * The && short-circuits, so i counts only ModelMediaItem entries, and index 0 is the first
     * media entry even if other kinds come before it. Null is returned past the end.
     */
    private ModelMediaItem item(int location, int index) {
        int i = 0;
        for (IModelMediaItem item : (location == 1 ? _model.getLibraryBlobs() : _model.getDeviceBlobs()).getValue().getItems())
            if (item instanceof ModelMediaItem && i++ == index)
                return (ModelMediaItem) item;
        return null;
    }

    /** Flags the device items at the indexes: 2 picked, 4 rejected. */
    private void flag(int like, int... indexes) throws InterruptedException {
        _model.setSelectMode(6, true);
        for (int index : indexes)
            _model.select(item(6, index));
        _model.setupParameters(6, new UpdateBlobStatesModel(like, null));
        // Counts every device item with exactly this flag value, so items flagged the same way
        // earlier would make the count differ.
        await(() -> items(6).stream().filter(b -> b.getFlags() == like).count() == indexes.length);
    }

    private int storedOperations() {
        return _repository.getOperations(_deviceId).size();
    }

    /** Waits for a snackbar with the text. */
    private void awaitSnackbar(String text) throws InterruptedException {
        await(() -> hasSnackbar(_activity.getWindow().getDecorView(), text));
    }

    /** A snackbar shown while another stands waits its turn only weakly held, and may be lost. */
    private void awaitNoSnackbar() throws InterruptedException {
        // Null text matches a snackbar with any text.
        await(() -> !hasSnackbar(_activity.getWindow().getDecorView(), null));
    }

    /**
     * Depth-first search of the view tree for Material's snackbar text view, matched by its text
     * unless the text is null.
     */
    private static boolean hasSnackbar(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && (text == null || text.equals(((TextView) view).getText().toString())))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasSnackbar(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Runs the main looper one task at a time, its clock following real time, until the
     * condition holds (at most 10 s).
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 10 s limit is measured in wall time, so a stuck condition fails the assertion.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            // When the looper is idle, both real and shadow time move on 10 ms, so delayed
            // messages and background threads can progress.
            if (looper.isIdle()) {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else
                looper.runOneTask();
        }
    }

    @Test
    public void downloadSelectedFilesIntoTheLibrary() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        // Records the State extra of each completion broadcast, so the final "COMPLETED" can be
        // checked.
        LocalBroadcastManager.getInstance(_activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("State"));
            }
        }, new IntentFilter(OperationsManager.BROADCAST_COMPLETE_ACTION));
        _model.processAction(items(6), 1, null);
        await(() -> items(1).size() == 3);
        // Each library copy must match, byte for byte, the card file whose name its entity
        // carries.
        for (IMediaBlob blob : items(1))
            assertArrayEquals(FileUtils.readFileToByteArray(new File(_card, ((DjiBlob) blob).getEntity().FileName)),
                    FileUtils.readFileToByteArray(StorageUtil.getDataFile(_activity, blob.getFileIdentifier())));
        await(() -> _model.getLiveTasksStatus().getValue().getState() == OperationsStatus.EOperationState.COMPLETED);
        assertEquals(3, _model.getLiveTasksStatus().getValue().getTotalCount());
        // The first service started must carry the "StartOperationService" action.
        Intent service = shadowOf(_activity.getApplication()).getNextStartedService();
        assertEquals("StartOperationService", service.getAction());
        NotificationManager manager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getAllNotifications().size() > 0);
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(_activity.getString(R.string.tasks_all_finished), shadowOf(done).getContentText());
        assertTrue(broadcasts.contains("COMPLETED"));
    }

    @Test
    public void downloadPickedQueuesThePickedDroneFiles() throws Exception {
        // Marks device item 1 as picked, so exactly one file should be queued.
        flag(2, 1);
        _activity.downloadPicked();
        awaitSnackbar(_activity.getString(R.string.files_add_to_tasks, 1));
        await(() -> items(1).size() == 1);
        // Each wait for the previous snackbar to leave lets the next message be shown, not queued
        // behind it.
        awaitNoSnackbar();
        _activity.downloadPicked();
        // The picked file is already in the library, so a second call finds nothing new.
        awaitSnackbar(_activity.getString(R.string.all_picked_downloaded));
        disconnect();
        awaitNoSnackbar();
        _activity.downloadPicked();
        awaitSnackbar(_activity.getString(R.string.connect_device_first));
    }

    @Test
    public void removeRejectedDeletesFromDroneAndLibrary() throws Exception {
        // Item 0 is downloaded first, so removing rejected items must also delete its library
        // copy.
        _model.processAction(items(6).subList(0, 1), 1, null);
        awaitSnackbar(_activity.getString(R.string.add_new_task));
        flag(4, 0, 1);
        await(() -> items(1).size() == 1);
        awaitNoSnackbar();
        _activity.removeRejected();
        // Items 0 and 1 are rejected, so two are deleted, leaving one device item, one card file
        // and an empty library.
        awaitSnackbar(_activity.getString(R.string.delete_rejected_result, 2));
        await(() -> items(6).size() == 1 && items(1).isEmpty());
        assertEquals(1, _card.list().length);
        awaitNoSnackbar();
        _activity.removeRejected();
        awaitSnackbar(_activity.getString(R.string.nothig_to_delete));
    }

    @Test
    public void deleteSelectedFromLibraryAndDrone() throws Exception {
        _model.processAction(items(6).subList(0, 1), 1, null);
        await(() -> items(1).size() == 1);
        String local = items(1).get(0).getFileIdentifier();
        awaitNoSnackbar();
        // Deleting from location 1 returns true and removes the local data file behind the library
        // item.
        assertTrue(_activity.showRemoveFiles(1, items(1)));
        awaitSnackbar(_activity.getString(R.string.deleted_snack));
        await(() -> items(1).isEmpty());
        assertTrue(!StorageUtil.getDataFile(_activity, local).exists());
        // The first two device items are removed from the card, leaving one file.
        _activity.showRemoveFiles(4, items(6).subList(0, 2));
        await(() -> items(6).size() == 1);
        assertEquals(1, _card.list().length);
    }

    @Test
    public void tasksTabListsGroupsAndCancelsOne() throws Exception {
        List<IMediaBlob> blobs = items(6);
        // With the drone disconnected, the three downloads stay queued, so the tasks list can show
        // all three.
        disconnect();
        _model.processAction(blobs, 1, null);
        _activity.openTasks();
        ListView list = _activity.findViewById(R.id.lstTasks);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, storedOperations());
        // Robolectric's ListView creates no child rows until they are populated.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // A queued task shows the first entry of task_states as its state.
        assertEquals(_activity.getResources().getStringArray(R.array.task_states)[0],
                ((TextView) row.findViewById(R.id.txtState)).getText().toString());
        row.findViewById(R.id.btnCancel).performClick();
        // Cancelling one row must drop it from both the list and the stored operations.
        await(() -> list.getAdapter().getCount() == 2 && storedOperations() == 2);
    }

    @Test
    public void restartRestoresQueuesAndDropsOperationsOfGoneBlobs() throws Exception {
        List<IMediaBlob> blobs = items(6);
        disconnect();
        // Two downloads are stored while disconnected, then the blob of the first is deleted
        // behind the manager's back.
        _model.processAction(blobs.subList(0, 2), 1, null);
        await(() -> storedOperations() == 2);
        _repository.getBlobs().delete(_repository.getBlobs().getById(blobs.get(0).getId()));
        ((ProgramController) RuntimeEnvironment.getApplication()).onCreate();
        start();
        // Only the operation whose blob still exists is restored, and it then downloads blob 1.
        await(() -> storedOperations() == 1 && _model.getTasks().getValue().size() == 1);
        await(() -> items(1).size() == 1 && items(1).get(0).getId().equals(blobs.get(1).getId()));
    }

    @Test
    public void processingStateAndTheAnchorShowQueuedTasks() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The callback runs on the manager's thread: until it returns, the queued tasks cannot start.
        manager().enqueue(items(6).subList(0, 2), 1, null, result -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Items 0 and 1 were enqueued, so item 1 waits, while item 2 has no status at all.
        await(() -> _model.getProcessingStatus(item(6, 1)) == ActiveOperations.EProcessingStatus.WAITING);
        assertEquals(ActiveOperations.EProcessingStatus.NONE, _model.getProcessingStatus(item(6, 2)));
        // The anchor shows the running tasks and opens the tasks tab.
        View anchor = _activity.findViewById(R.id.anchorTasks);
        await(anchor::isShown);
        anchor.performClick();
        await(() -> MainActivity.TAB_FRAGMENT_TASKS.equals(_activity.getCurrentTab().getTag()));
        // Releasing the latch lets the manager's thread leave the callback and run the two
        // downloads.
        hold.countDown();
        await(() -> items(1).size() == 2 && _model.getProcessingStatus(item(6, 1)) == ActiveOperations.EProcessingStatus.NONE);
        // The first device blob's mediator must end up with a single operation, marked completed.
        ViewModelSync4Dji.MediatorsContainer mediators = _model.getBlobsMediatorById(items(6).get(0).getId());
        await(() -> mediators.operations.getValue() != null && mediators.operations.getValue().size() == 1);
        assertTrue(mediators.operations.getValue().get(0).isCompleted());
    }

    @Test
    public void aFinishedHeadCapturedTwiceLeavesTheNextTasksQueued() throws Exception {
        OperationsManager manager = (OperationsManager) manager();
        // On the manager's thread, so before it runs on: the head is canceled and captured twice.
        manager.enqueue(items(6), 1, null, result -> {
            BlobStorage storage = manager.getStorage(_deviceId);
            storage.cancelTask(storage.getQueue().peek().getGroup());
            manager.tryCapture(_deviceId);
            manager.tryCapture(_deviceId);
        });
        // Of the three files, the cancelled head is skipped, and the other two must still download
        // despite the double capture.
        await(() -> items(1).size() == 2);
    }

    @Test
    public void downloadsOfLocalOrQueuedBlobsAndRendersOfPicturesAreDropped() throws Exception {
        List<IMediaBlob> blobs = items(6);
        _model.processAction(blobs.subList(0, 1), 1, null);
        await(() -> items(1).size() == 1);
        disconnect();
        // Blob 0 is already local when blob 1 is queued, and then all three are enqueued with
        // action 129.
        enqueue(blobs.subList(1, 2), 1);
        enqueue(blobs, 129);
        List<EntityOperation> stored = _repository.getOperations(_deviceId);
        // Exactly three operations are stored, all with action 1, the third for blob 2, so no
        // operation with any other action is kept.
        assertEquals(3, stored.size());
        assertEquals(blobs.get(2).getId(), stored.get(2).BlobId);
        assertTrue(stored.stream().allMatch(e -> e.Action == 1));
    }

    @Test
    public void cancelingAStorageDeletesItsQueuedTasks() throws Exception {
        List<IMediaBlob> blobs = items(6);
        disconnect();
        enqueue(blobs, 1);
        assertEquals(3, storedOperations());
        // Cancelling the device's operations must empty both the task list and the stored
        // operations.
        manager().cancelOperations(_deviceId);
        await(() -> _model.getTasks().getValue().isEmpty() && storedOperations() == 0);
    }

    @Test
    public void failedDownloadEndsWithTheErrorsNotification() throws Exception {
        // Removing the card file before its download makes the task fail, so no library item
        // appears.
        new File(_card, "DJI_0001.JPG").delete();
        _model.processAction(items(6).subList(1, 2), 1, null);
        await(() -> _model.getLiveTasksStatus().getValue().getState() == OperationsStatus.EOperationState.FAILED);
        NotificationManager manager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getAllNotifications().size() > 0);
        assertEquals(_activity.getString(R.string.some_tasks_finished_with_errors),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        assertTrue(items(1).isEmpty());
    }

    private IOperationsManager manager() throws ReflectiveOperationException {
        // The view model's private SyncDji field is read to reach its operations manager.
        Field field = ViewModelSync4Dji.class.getDeclaredField("SyncDji");
        field.setAccessible(true);
        return ((Sync4Dji) field.get(_model)).getOperationsManager();
    }

    /**
     * Writes a declared field by reflection; a null owner writes a static field.
     */
    private static void set(Object owner, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private void enqueue(List<IMediaBlob> blobs, int action) throws Exception {
        CompletableFuture<ProcessResult> result = new CompletableFuture<>();
        manager().enqueue(blobs, action, null, result::complete);
        // Blocking here does not pump the main looper, so this depends on the callback running on
        // the manager's thread. It fails with a timeout after 5 s.
        result.get(5, TimeUnit.SECONDS);
    }
}
