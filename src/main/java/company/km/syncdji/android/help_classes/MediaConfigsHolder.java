package company.km.syncdji.android.help_classes;

/**
 * The export configuration enums. Constants are stored by name, so renaming one drops the saved
 * choice.
 */
public class MediaConfigsHolder {

    public enum EPictureResolution {
        RESOLUTION_ORIGINAL,
        RESOLUTION_4K,
        RESOLUTION_FULL_HD,
        RESOLUTION_HD
    }

    public enum EWatermarkPosition {
        NONE,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * Watermark placement on 360 panoramas; NADIR covers the bottom pole.
     */
    public enum EPanoWatermarkPosition {
        NONE,
        NADIR
    }
}
