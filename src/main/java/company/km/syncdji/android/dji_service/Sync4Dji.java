package company.km.syncdji.android.dji_service;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.dji_service.blobs.IDjiBlobContext;
import company.km.syncdji.android.dji_service.blobs.IVideoBlobContext;
import company.km.syncdji.android.help_classes.notifications.NotificationService;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The drone service: owns the repository, the blob service and the operations manager, and
 * connects to the drone through the SDK. Attach and detach run one at a time on _deviceExecutor.
 */
@Singleton
public class Sync4Dji implements ISync4DjiContext {
    /** The state while no drone is connected. */
    private static final IDjiConnectionState DISCONNECTED = new ConnectionState(false, null, null, null, false, false);

    private final ProgramController _application;
    private final IAnalyticsHelper _analyticsHelper;
    private final IPurchasesManager _purchasesManager;
    private final NotificationService _notificationService;
    private final Sync4DjiBlobService _blobService;
    private final OperationsManager _operationsManager;
    private final BatteryServiceV2 _batteryService = new BatteryServiceV2();
    private final LocalVideoContext _localVideoContext;
    private final DjiVideoContext _djiVideoContext = new DjiVideoContext();
    private final MutableLiveData<IDjiConnectionState> _liveConnectionState = new MutableLiveData<>(DISCONNECTED);
    private final ExecutorService _deviceExecutor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean _initialized = new AtomicBoolean(false);
    private final AtomicBoolean _registering = new AtomicBoolean(false);
    private Sync4DjiDeviceConnection _connection;

    @Inject
    public Sync4Dji(ProgramController application, IAnalyticsHelper analyticsHelper, IPurchasesManager purchasesManager) {
        _application = application;
        _analyticsHelper = analyticsHelper;
        _purchasesManager = purchasesManager;
        _notificationService = new NotificationService(application);
        _blobService = new Sync4DjiBlobService(this, new Sync4DjiRepository(application));
        _operationsManager = new OperationsManager(this, _blobService);
        _localVideoContext = new LocalVideoContext(this);
    }

    /** Loads the library and restores the task queues; later calls do nothing. */
    public void init() {
        if (!_initialized.compareAndSet(false, true))
            return;
        _blobService.init(new Sync4DjiHandlerLocal(this));
        _operationsManager.init();
    }

    @Override
    public Context getApplicationContext() {
        return _application;
    }

    @Override
    public NotificationService getNotificationService() {
        return _notificationService;
    }

    @Override
    public IPurchasesManager purchasesManager() {
        return _purchasesManager;
    }

    @Override
    public IAnalyticsHelper analyticsHelper() {
        return _analyticsHelper;
    }

    @Override
    public IOperationsManager getOperationsManager() {
        return _operationsManager;
    }

    public IDjiBlobContext getBlobContext() {
        return _blobService;
    }

    public LiveData<IDjiConnectionState> getLiveConnectionState() {
        return _liveConnectionState;
    }

    public BatteryServiceV2 getBatteryService() {
        return _batteryService;
    }

    public LiveData<ModelBlobs> getLiveDeviceBlobs() {
        return _blobService.getLiveDeviceBlobs();
    }

    public LiveData<ModelBlobs> getLiveLibraryBlobs() {
        return _blobService.getLiveLibraryBlobs();
    }

    public LocalVideoContext getLocalVideoContext() {
        return _localVideoContext;
    }

    /** Null while no drone that supports video playback is connected. */
    public IVideoBlobContext getDjiVideoContext() {
        return _djiVideoContext.isAttached() ? _djiVideoContext : null;
    }

// region connection

    /**
     * Registers with the SDK once, then asks it to connect the product; without the
     * registration permissions nothing happens.
     */
    public void tryConnect() {
        if (!PermissionsUtil.hasRegistrationSdkPermissions(_application))
            return;
        DJISDKManager manager = DJISDKManager.getInstance();
        if (manager.hasSDKRegistered())
            manager.startConnectionToProduct();
        else if (_registering.compareAndSet(false, true))
            manager.registerApp(_application, _sdkCallback);
    }

    private final DJISDKManager.SDKManagerCallback _sdkCallback = new DJISDKManager.SDKManagerCallback() {
        @Override
        public void onRegister(DJIError error) {
            _registering.set(false);
            if (error == DJISDKError.REGISTRATION_SUCCESS)
                DJISDKManager.getInstance().startConnectionToProduct();
            else
                LogWriter.d("SDK registration failed: " + error);
        }

        @Override
        public void onProductDisconnect() {
            _deviceExecutor.execute(() -> detach());
        }

        @Override
        public void onProductConnect(BaseProduct product) {
            if (!(product instanceof Aircraft))
                return;
            ((Aircraft) product).getFlightController().getSerialNumber(new CommonCallbacks.CompletionCallbackWith<String>() {
                @Override
                public void onSuccess(String serialNumber) {
                    _deviceExecutor.execute(() -> attach(product, serialNumber));
                }

                @Override
                public void onFailure(DJIError error) {
                    LogWriter.d("No serial number: " + error);
                }
            });
        }
    };

    /** Stores the device, attaches it to the services, publishes its state and lists its card. */
    private void attach(BaseProduct product, String deviceId) {
        try {
            if (_connection != null)
                detach();
            Sync4DjiRepository repository = _blobService.getRepository();
            String model = product.getModel().getDisplayName();
            EntityDevice device = new EntityDevice();
            device.DeviceId = deviceId;
            device.Model = model;
            repository.saveDevice(device);

            Sync4DjiDeviceConnection connection = new Sync4DjiDeviceConnection(this, _blobService, product, deviceId);
            _connection = connection;
            _operationsManager.attachDevice(_blobService.attachDevice(connection));
            _batteryService.attach(product.getBattery());
            boolean playback = product.getCamera() != null && product.getCamera().getMediaManager().isVideoPlaybackSupported();
            if (playback)
                _djiVideoContext.attach(connection);
            _liveConnectionState.postValue(new ConnectionState(true, deviceId, model, model, product instanceof Aircraft, playback));
            connection.getHandler().load();
        } catch (Exception e) {
            LogWriter.e(e);
        }
    }

    private void detach() {
        if (_connection == null)
            return;
        _connection.getHandler().close();
        _connection = null;
        _djiVideoContext.detach();
        _operationsManager.detachDevice(_blobService.detachDevice());
        _batteryService.detach();
        _liveConnectionState.postValue(DISCONNECTED);
    }

    private static class ConnectionState implements IDjiConnectionState {
        private final boolean _connected;
        private final String _deviceId;
        private final String _model;
        private final String _name;
        private final boolean _drone;
        private final boolean _videoPlayback;

        ConnectionState(boolean connected, String deviceId, String model, String name, boolean drone, boolean videoPlayback) {
            _connected = connected;
            _deviceId = deviceId;
            _model = model;
            _name = name;
            _drone = drone;
            _videoPlayback = videoPlayback;
        }

        @Override
        public boolean isDeviceConnected() {
            return _connected;
        }

        @Override
        public String getDeviceId() {
            return _deviceId;
        }

        @Override
        public String getDeviceModel() {
            return _model;
        }

        @Override
        public String getDeviceName() {
            return _name;
        }

        @Override
        public boolean isDrone() {
            return _drone;
        }

        @Override
        public boolean isVideoPlaybackSupported() {
            return _videoPlayback;
        }
    }

// endregion connection
}
