package company.km.syncdji.android.data_access_layer;

/**
 * The range of a trimmed-video operation, in milliseconds, end inclusive.
 */
public class OperationTrimSettings {
    public long Start;
    public long End;

    public OperationTrimSettings() {
    }
}
