/*
 * Reports the active network's transport kind on demand, querying ConnectivityManager on every
 * call and keeping no state between calls.
 */
package company.km.syncdji.android.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import company.km.syncdji.android.help_classes.ContextHelper;

/**
 * Network connection type, read from ConnectivityManager when asked (no broadcast registration
 * is needed).
 */
public class ReceiverNetworkConnect {
    public static final ReceiverNetworkConnect Instance = new ReceiverNetworkConnect();

    public enum EConnectionType {
        NONE,
        WIFI,
        MOBILE,
        OTHER
    }

    public EConnectionType getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) ContextHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or no capabilities all end as NONE.
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return EConnectionType.NONE;
        }
        // Wi-Fi is checked before cellular, so a network reporting both transports is WIFI; any
        // other transport, such as Ethernet, falls through to OTHER.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return EConnectionType.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return EConnectionType.MOBILE;
        }
        return EConnectionType.OTHER;
    }
}
