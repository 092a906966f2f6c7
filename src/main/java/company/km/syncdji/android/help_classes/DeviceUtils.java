package company.km.syncdji.android.help_classes;

import android.content.Intent;
import android.hardware.usb.UsbManager;

public class DeviceUtils {

    /**
     * Device model kinds. The ordinal travels in extras and analytics tags: append only.
     */
    public enum EDeviceModelType {
        UNKNOWN,
        DRONE,
        OSMO_POCKET
    }

    /**
     * True when the intent reports an attached USB accessory (the remote controller).
     */
    public static boolean isUsbAccessory(Intent intent) {
        return intent != null && UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction());
    }
}
