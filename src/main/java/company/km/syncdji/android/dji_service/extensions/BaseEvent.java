package company.km.syncdji.android.dji_service.extensions;

/**
 * An event for one storage location (1 library, 6 device) with its payload.
 */
public class BaseEvent {
    private final int _location;
    private final Object _payload;

    public BaseEvent(int location, Object payload) {
        _location = location;
        _payload = payload;
    }

    public int getLocation() {
        return _location;
    }

    public Object getPayload() {
        return _payload;
    }
}
