/*
 * A fixed record of public final fields about one device, set once in the constructor. Any change
 * needs a new instance.
 */
package company.km.syncdji.android.dji_service.view_models;

/**
 * What the screens show about the current device.
 */
public class DeviceInfo {
    public final boolean IsConnected;
    public final boolean IsDrone;
    public final String Name;
    public final String Model;

    public DeviceInfo(boolean connected, boolean isDrone, String name, String model) {
        IsConnected = connected;
        IsDrone = isDrone;
        Name = name;
        Model = model;
    }
}
