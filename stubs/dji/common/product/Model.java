// Stand-in for the drone maker's Mobile SDK v4 (not available here): the drone is a folder on this
// machine named by the system property "sync4dji.drone.folder". Only the members the app calls.
package dji.common.product;

public enum Model {
    MAVIC_2_PRO("Mavic 2 Pro"),
    UNKNOWN_AIRCRAFT("Unknown Aircraft");

    private final String _displayName;

    Model(String displayName) {
        _displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }
}
