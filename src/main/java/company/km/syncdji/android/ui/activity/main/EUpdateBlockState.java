package company.km.syncdji.android.ui.activity.main;

/**
 * Why the app is blocked for an update; the value is sent as the analytics tag "blocked".
 */
public enum EUpdateBlockState {
    NORMAL(0),
    DEADLINE(1),
    FORCE_UPGRADE(2);

    private final int _value;

    EUpdateBlockState(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
