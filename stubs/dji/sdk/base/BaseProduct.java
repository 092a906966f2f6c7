// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;

public abstract class BaseProduct {
    public abstract Model getModel();

    public abstract Camera getCamera();

    public abstract Battery getBattery();
}
