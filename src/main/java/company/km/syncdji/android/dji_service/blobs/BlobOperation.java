package company.km.syncdji.android.dji_service.blobs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.apache.commons.io.FilenameUtils;

import company.km.syncdji.android.data_access_layer.EntityOperation;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.extensions.ActionProgressStamp;
import company.km.syncdji.android.dji_service.extensions.OperationStatus;
import company.km.syncdji.android.log.LogWriter;

/**
 * One stored operation on one blob. Started, it runs the not yet completed flags of its action
 * one after another (BlobActionUtil.ACTION_ORDER) on its own thread, saves each completed flag in
 * EntityOperation.CompletedAction and reports its status to the context.
 */
public class BlobOperation implements IBlobOperation {
    private static final int STATUS_WAITING = 0;
    /**
     * Progress reports to the context are sent at most this often (ms).
     */
    private static final long REPORT_INTERVAL = 500;

    private final IBlobOperationContext _context;
    private final EntityOperation _entity;
    private final DjiBlob _blob;
    private final MutableLiveData<OperationStatus> _liveStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> _liveProgress = new MutableLiveData<>();
    private volatile OperationGroup _group;
    private volatile int _status;
    private volatile boolean _running;
    private volatile boolean _canceled;
    private volatile boolean _stopRequested;
    private volatile IBlobAction _action;
    private long _lastReport;

    /**
     * @param blob the blob to process; for flag 64 the virtual trimmed blob
     */
    public BlobOperation(IBlobOperationContext context, EntityOperation entity, DjiBlob blob) {
        _context = context;
        _entity = entity;
        _blob = blob;
        // A restored operation whose flags are all done stays completed.
        _status = remaining() == 0 ? OperationStatus.SUCCESS : STATUS_WAITING;
    }

    public EntityOperation getEntity() {
        return _entity;
    }

    @Override
    public DjiBlob getBlob() {
        return _blob;
    }

    void setGroup(OperationGroup group) {
        _group = group;
    }

    @Override
    public OperationGroup getGroup() {
        return _group;
    }

    @Override
    public String groupId() {
        return _entity.GroupId;
    }

    @Override
    public String getParentId() {
        return _entity.ParentId;
    }

    @Override
    public int getActionType() {
        return _entity.Action;
    }

    @Override
    public String getTitle() {
        final String name = _blob.getEntity().FileName;
        return name != null ? name : _blob.getId();
    }

    @Override
    public int getStatus() {
        return _status;
    }

    @Override
    public String getExportName() {
        return _entity.Identifier + "." + FilenameUtils.getExtension(_blob.getFileIdentifier());
    }

    @Override
    public LiveData<OperationStatus> getOperationStatus() {
        return _liveStatus;
    }

    @Override
    public LiveData<Integer> getLiveProgress() {
        return _liveProgress;
    }

    @Override
    public boolean isActive() {
        return _running;
    }

    @Override
    public boolean isCompleted() {
        return _status >= OperationStatus.SUCCESS;
    }

    @Override
    public boolean isCanceled() {
        return _canceled;
    }

    @Override
    public boolean isFailed() {
        return _status > OperationStatus.SUCCESS;
    }

    /**
     * Stopped through tryStop and not started again.
     */
    boolean isPaused() {
        return _stopRequested && !_running && !isCompleted();
    }

    @Override
    public boolean hasRemoteActions() {
        final int remaining = remaining();
        if (Functions.anyFlag(remaining, 4)) {
            return true;
        }
        // Downloads and trims need the drone only while the original blob is not in the library.
        final IMediaBlob source = _context.getBlob(_entity.BlobId);
        return Functions.anyFlag(remaining, 1 | 64) && source != null && !source.isLocal();
    }

    @Override
    public synchronized boolean tryStart() {
        if (_running || _canceled || isCompleted()) {
            return false;
        }
        _running = true;
        _stopRequested = false;
        _status = OperationStatus.RUNNING;
        final Thread thread = new Thread(this::run, "BlobOperation-" + _entity.Identifier);
        thread.setDaemon(true);
        thread.start();
        report(OperationStatus.RUNNING);
        return true;
    }

    @Override
    public synchronized boolean tryStop() {
        if (!_running) {
            return true;
        }
        _stopRequested = true;
        stopAction();
        return true;
    }

    synchronized void cancel() {
        _canceled = true;
        stopAction();
    }

    private void stopAction() {
        final IBlobAction action = _action;
        if (action != null) {
            action.stop();
        }
    }

    private int remaining() {
        return _entity.Action & ~_entity.CompletedAction;
    }

    private void run() {
        int code = OperationStatus.SUCCESS;
        try {
            for (final int flag : BlobActionUtil.ACTION_ORDER) {
                if (_canceled || _stopRequested) {
                    break;
                }
                if (!Functions.anyFlag(remaining(), flag)) {
                    continue;
                }
                final IBlobAction action = BlobActionUtil.create(_context, this, flag);
                _action = action;
                _liveProgress.postValue(0);
                action.run();
                _entity.CompletedAction |= flag;
                _context.updateOperation(_entity);
            }
        }
        catch (Exception exception) {
            // An action interrupted by a stop or cancel has not failed.
            if (!_canceled && !_stopRequested) {
                LogWriter.e(exception);
                code = OperationStatus.FAILED;
            }
        }
        finally {
            _action = null;
            finish(code);
        }
    }

    private void finish(int code) {
        synchronized (this) {
            // A stopped or canceled run that did not fail goes back to waiting.
            if (code == OperationStatus.SUCCESS && remaining() != 0) {
                code = STATUS_WAITING;
            }
            _status = code;
            _running = false;
        }
        report(code);
    }

    private void report(int code) {
        final OperationStatus status = new OperationStatus(code, getActionType());
        _liveStatus.postValue(status);
        _context.onOperationStatusChanged(this, status);
    }

    /**
     * Called by the running action with its bytes (or steps) done and its rate in bytes/s.
     */
    void onProgress(IBlobAction action, long total, long current, long rate) {
        final long now = System.currentTimeMillis();
        if (now - _lastReport < REPORT_INTERVAL && current < total) {
            return;
        }
        _lastReport = now;
        _liveProgress.postValue(total > 0 ? (int) (current * 100 / total) : 0);
        _context.onOperationProgressChanged(this, action.getType(), new ActionProgressStamp(total, current, rate));
        _context.onOperationRateChanged(this, action, rate);
    }
}
