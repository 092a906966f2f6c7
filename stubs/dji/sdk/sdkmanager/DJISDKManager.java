// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registration always succeeds. A connection attaches the folder named by the system property
 * "sync4dji.drone.folder" as an aircraft; with no folder named (or no such folder) no product
 * connects. The product disconnects when the folder disappears, when the property no longer
 * names it. Callbacks arrive on the SDK's own thread.
 */
public class DJISDKManager {
    public static final String FOLDER_PROPERTY = "sync4dji.drone.folder";

    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);
    }

    private static final DJISDKManager INSTANCE = new DJISDKManager();

    private final ScheduledExecutorService _executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DJISDKManager");
        thread.setDaemon(true);
        return thread;
    });
    private volatile SDKManagerCallback _callback;
    private volatile boolean _registered;
    private volatile Aircraft _product;
    private File _folder;

    public static DJISDKManager getInstance() {
        return INSTANCE;
    }

    public void registerApp(Context context, SDKManagerCallback callback) {
        _callback = callback;
        _executor.execute(() -> {
            _registered = true;
            callback.onRegister(DJISDKError.REGISTRATION_SUCCESS);
        });
    }

    public boolean hasSDKRegistered() {
        return _registered;
    }

    public boolean startConnectionToProduct() {
        if (!_registered)
            return false;
        _executor.execute(this::connect);
        return true;
    }

    private void connect() {
        if (_product != null)
            return;
        String path = System.getProperty(FOLDER_PROPERTY);
        File folder = path == null || path.isEmpty() ? null : new File(path);
        if (folder == null || !folder.isDirectory())
            return;
        _folder = folder;
        _product = new Aircraft(folder);
        _callback.onProductConnect(_product);
        _executor.schedule(this::watch, 1, TimeUnit.SECONDS);
    }

    private void watch() {
        if (_product == null)
            return;
        if (!_folder.isDirectory() || !_folder.equals(new File(String.valueOf(System.getProperty(FOLDER_PROPERTY))))) {
            disconnect();
            return;
        }
        _executor.schedule(this::watch, 1, TimeUnit.SECONDS);
    }

    private void disconnect() {
        Aircraft product = _product;
        if (product == null)
            return;
        _product = null;
        product.disconnect();
        _callback.onProductDisconnect();
    }
}
