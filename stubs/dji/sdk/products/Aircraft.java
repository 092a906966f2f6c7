// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;

import java.io.File;

/** The stand-in aircraft: its serial number is derived from the card folder's path. */
public class Aircraft extends BaseProduct {
    private final Camera _camera;
    private final Battery _battery = new Battery();
    private final FlightController _flightController;
    private volatile boolean _connected = true;

    public Aircraft(File folder) {
        _camera = new Camera(folder);
        _flightController = new FlightController(
                String.format("SIM%08X", folder.getAbsolutePath().hashCode()));
    }

    @Override
    public Model getModel() {
        return Model.MAVIC_2_PRO;
    }

    @Override
    public Camera getCamera() {
        return _connected ? _camera : null;
    }

    @Override
    public Battery getBattery() {
        return _connected ? _battery : null;
    }

    public FlightController getFlightController() {
        return _flightController;
    }

    /** Called by the stand-in SDK manager when the product goes away. */
    public void disconnect() {
        _connected = false;
    }
}
