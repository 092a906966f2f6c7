/*
 * Serves the media of one attached drone. load runs on the handler's single thread: it switches
 * the camera to download mode, waits for the card listing and publishes it as a snapshot to the
 * blob service. It publishes again whenever the listing is brought up to date. Thumbnail and
 * preview requests are answered at once from the cache or merged into queued tasks, one per blob
 * and kind, each collecting callbacks. schedule starts a chain of runNext jobs on that same
 * thread, fetching one task per job. The queue, _suspended and _running are guarded by this
 * object's monitor.
 */
package company.km.syncdji.android.dji_service;

import android.graphics.Bitmap;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.ThumbFile;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.log.LogWriter;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.sdk.camera.Camera;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The media of one attached drone: reads the card listing into a MediaFilesSnapshot and fetches
 * thumbnails and previews one at a time from a queue, which can be suspended (1) and resumed (0).
 * Queue state is guarded by this object; fetches run on the handler's own thread.
 */
public class Sync4DjiHandlerRemote implements ISync4DjiHandler {
    /**
     * Seconds to wait for the listing, or for one thumbnail or preview fetch, before giving up.
     */
    private static final long FETCH_TIMEOUT_S = 30;

    private static class Task {
        final IMediaBlob blob;
        final boolean preview;
        /**
         * Every reader waiting on this fetch; empty for tasks queued by readThumbnails, which only
         * fill the cache.
         */
        final List<Functions.IAction2<ThumbFile, Boolean>> callbacks = new ArrayList<>();

        Task(IMediaBlob blob, boolean preview) {
            this.blob = blob;
            this.preview = preview;
        }

        boolean matches(IMediaBlob other, boolean otherPreview) {
            // The thumbnail and the preview of the same blob are separate tasks.
            return preview == otherPreview && blob.getId().equals(other.getId());
        }
    }

    private final ISync4DjiContext _context;
    private final IBlobService _blobService;
    private final Sync4DjiDeviceConnection _connection;
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();
    private final LinkedList<Task> _queue = new LinkedList<>();
    /**
     * Replaced whole on each publish and read without a lock; it starts empty, so get finds
     * nothing before load.
     */
    private volatile MediaFilesSnapshot _filesSnapshot;
    private volatile boolean _loaded;
    /**
     * Set by changeTasksMode(1) and by close; it stops new fetches but not the one in progress.
     */
    private boolean _suspended;
    /**
     * True while a runNext chain exists, so schedule never starts a second one.
     */
    private boolean _running;

    Sync4DjiHandlerRemote(ISync4DjiContext context, IBlobService blobService, Sync4DjiDeviceConnection connection) {
        _context = context;
        _blobService = blobService;
        _connection = connection;
        _filesSnapshot = new MediaFilesSnapshot(connection.getDeviceId(), new ArrayList<>(), new ArrayList<>());
    }

    public String getDeviceId() {
        return _connection.getDeviceId();
    }

    public MediaFilesSnapshot getFilesSnapshot() {
        return _filesSnapshot;
    }

    /** True once the card listing has been read. */
    public boolean withContent() {
        return _loaded;
    }

    /**
     * Switches the camera to media download, reads the card listing and hands it to the blob
     * service.
     */
    void load() {
        _executor.execute(() -> {
            Camera camera = _connection.getCamera();
            // Without a camera, load ends here and withContent stays false.
            if (camera == null)
                return;
            MediaManager manager = camera.getMediaManager();
            // The mode change is not waited for; the listing request follows at once.
            camera.setMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD, null);
            CountDownLatch done = new CountDownLatch(1);
            DJIError[] error = new DJIError[1];
            manager.refreshFileListOfStorageLocation(SettingsDefinitions.StorageLocation.SDCARD, e -> {
                error[0] = e;
                done.countDown();
            });
            // A timeout leaves error[0] null, so the log shows null; no snapshot is published and
            // no listener is added.
            if (!await(done) || error[0] != null) {
                LogWriter.d("Listing failed: " + error[0]);
                return;
            }
            publish(manager);
            // Files deleted from the card (the delete tasks) leave the device list.
            manager.addUpdateFileListStateListener(state -> {
                if (state == MediaManager.FileListState.UP_TO_DATE)
                    _executor.execute(() -> publish(manager));
            });
        });
    }

    private void publish(MediaManager manager) {
        MediaFilesSnapshot snapshot = new MediaFilesSnapshot(getDeviceId(), manager.getSDCardFileListSnapshot(),
                manager.getInternalStorageFileListSnapshot());
        _filesSnapshot = snapshot;
        // Set after the snapshot is stored, so a caller that sees withContent true also sees the
        // new snapshot.
        _loaded = true;
        _blobService.receiveRemoteBlobs(_connection, snapshot.toBlobsList());
    }

    public void readThumbnails(List<IMediaBlob> blobs) {
        synchronized (this) {
            for (IMediaBlob blob : blobs) {
                // Skips blobs that already have a thumb name and those with a queued thumbnail
                // task. A task already taken for fetching is no longer in the queue, so the same
                // blob can be queued again.
                if (blob.getThumbName() == null && find(blob, false) == null)
                    _queue.addLast(new Task(blob, false));
            }
        }
        schedule();
    }

    @Override
    public void readThumbnail(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch) {
        read(blob, cb, autoFetch, false);
    }

    @Override
    public void readPreview(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch) {
        read(blob, cb, autoFetch, true);
    }

    /**
     * A cached file is returned at once; otherwise the callback waits for the blob's fetch, which
     * is queued if needed and moved to the front when autoFetch is set.
     */
    private void read(IMediaBlob blob, Functions.IAction2<ThumbFile, Boolean> cb, boolean autoFetch, boolean preview) {
        // The cache check runs before taking the lock; a hit calls back on the caller's thread
        // with false.
        File cached = StorageUtil.getThumbFileIfExists(_context, preview ? blob.getPreviewName() : blob.getThumbName());
        if (cached != null) {
            cb.run(preview ? ThumbFile.thumbMedium(cached) : ThumbFile.thumbSmall(cached), false);
            return;
        }
        synchronized (this) {
            Task task = find(blob, preview);
            if (task == null) {
                task = new Task(blob, preview);
            } else {
                // Removing and re-adding merges the request into one task and moves it. autoFetch
                // puts it first; otherwise it goes to the back, even if it was near the front.
                _queue.remove(task);
            }
            task.callbacks.add(cb);
            if (autoFetch)
                _queue.addFirst(task);
            else
                _queue.addLast(task);
        }
        schedule();
    }

    @Override
    public synchronized void cancelTask(IMediaBlob blob, boolean preview) {
        Task task = find(blob, preview);
        if (task != null)
            _queue.remove(task);
    }

    public synchronized void cancelTasks(List<IMediaBlob> blobs, boolean isPreview) {
        // Runs under the same monitor, so the whole list is removed before another thread can
        // touch the queue.
        for (IMediaBlob blob : blobs)
            cancelTask(blob, isPreview);
    }

    public void changeTasksMode(int command) {
        synchronized (this) {
            // 1 suspends and any other value resumes; schedule then restarts the chain if work is
            // waiting.
            _suspended = command == 1;
        }
        schedule();
    }

    /** Drops the queue once the device is detached. */
    synchronized void close() {
        _queue.clear();
        // Suspended so that a runNext still queued ends the chain and schedule never starts
        // another.
        _suspended = true;
    }

    private Task find(IMediaBlob blob, boolean preview) {
        // Linear scan; every caller already holds the monitor.
        for (Task task : _queue) {
            if (task.matches(blob, preview))
                return task;
        }
        return null;
    }

    private synchronized void schedule() {
        // runNext clears _running under this same lock, so a task added while a chain winds down
        // is either taken by that chain or starts a new one.
        if (_running || _suspended || _queue.isEmpty())
            return;
        _running = true;
        _executor.execute(this::runNext);
    }

    private void runNext() {
        Task task;
        synchronized (this) {
            // Suspension is checked here, so it takes effect between fetches.
            task = _suspended ? null : _queue.pollFirst();
            if (task == null) {
                _running = false;
                return;
            }
        }
        try {
            // Fetch and callbacks run outside the lock, so reads and cancels are not blocked
            // during the wait of up to 30 seconds.
            File file = fetch(task);
            // On failure or timeout no callback is called, and waiting readers hear nothing.
            if (file != null) {
                ThumbFile thumb = task.preview ? ThumbFile.thumbMedium(file) : ThumbFile.thumbSmall(file);
                for (Functions.IAction2<ThumbFile, Boolean> cb : task.callbacks)
                    cb.run(thumb, true);
            }
        } catch (Exception e) {
            LogWriter.e(e);
        }
        // Posts itself again instead of looping, so publish jobs queued on the same executor can
        // run between fetches.
        _executor.execute(this::runNext);
    }

    private File fetch(Task task) {
        // A blob missing from the current snapshot, such as any blob before load finishes, is
        // skipped.
        MediaFile mediaFile = _filesSnapshot.get(task.blob.getId());
        if (mediaFile == null)
            return null;
        CountDownLatch done = new CountDownLatch(1);
        DJIError[] error = new DJIError[1];
        if (task.preview)
            mediaFile.fetchPreview(e -> {
                error[0] = e;
                done.countDown();
            });
        else
            mediaFile.fetchThumbnail(e -> {
                error[0] = e;
                done.countDown();
            });
        if (!await(done) || error[0] != null)
            return null;
        Bitmap bitmap = task.preview ? mediaFile.getPreview() : mediaFile.getThumbnail();
        // Written under the local handler's t_ or p_ name for the blob.
        return StorageUtil.saveThumb(_context, Sync4DjiHandlerLocal.thumbName(task.blob, task.preview), bitmap);
    }

    private static boolean await(CountDownLatch latch) {
        try {
            return latch.await(FETCH_TIMEOUT_S, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports failure the same way as a timeout.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
