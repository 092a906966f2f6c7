/*
 * Stores and reads the export choices in a private SharedPreferences file, saving enum values by
 * their constant name and reading them back through one generic helper that falls back to a
 * per-setting default. Every access opens the file through ContextHelper, so a context must be set
 * first.
 */
package company.km.syncdji.android.preference.settings;

import android.content.Context;
import android.content.SharedPreferences;

import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;

/**
 * The user's export settings (resolution and watermark positions, stored by enum name, and the
 * custom watermark image's path) in "export.config".
 */
public class ExportSettingsPreferences {
    public static final ExportSettingsPreferences INSTANCE = new ExportSettingsPreferences();

    private static final String FILE_NAME = "export.config";
    private static final String RESOLUTION = "resolution";
    private static final String WATERMARK_POSITION = "watermark_position";
    private static final String PANO_WATERMARK_POSITION = "pano_watermark_position";
    private static final String WATERMARK_PATH = "watermark_path";

    private ExportSettingsPreferences() {
    }

    private SharedPreferences prefs() {
        return ContextHelper.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key, or a stored name that no constant of the given enum carries, yields the
     * fallback instead of throwing.
     */
    private <T extends Enum<T>> T read(String key, Class<T> type, T fallback) {
        String name = prefs().getString(key, null);
        try {
            return name == null ? fallback : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public MediaConfigsHolder.EPictureResolution getResolution() {
        return read(RESOLUTION, MediaConfigsHolder.EPictureResolution.class, MediaConfigsHolder.EPictureResolution.RESOLUTION_ORIGINAL);
    }

    public void saveResolution(MediaConfigsHolder.EPictureResolution resolution) {
        // Because name() is stored, renaming a constant makes values saved under the old name read
        // back as the default; passing null throws at name().
        prefs().edit().putString(RESOLUTION, resolution.name()).apply();
    }

    public MediaConfigsHolder.EWatermarkPosition getWatermarkPosition() {
        return read(WATERMARK_POSITION, MediaConfigsHolder.EWatermarkPosition.class, MediaConfigsHolder.EWatermarkPosition.NONE);
    }

    public void saveWatermarkPosition(MediaConfigsHolder.EWatermarkPosition position) {
        prefs().edit().putString(WATERMARK_POSITION, position.name()).apply();
    }

    public MediaConfigsHolder.EPanoWatermarkPosition getPanoWatermarkPosition() {
        return read(PANO_WATERMARK_POSITION, MediaConfigsHolder.EPanoWatermarkPosition.class, MediaConfigsHolder.EPanoWatermarkPosition.NONE);
    }

    public void savePanoWatermarkPosition(MediaConfigsHolder.EPanoWatermarkPosition position) {
        prefs().edit().putString(PANO_WATERMARK_POSITION, position.name()).apply();
    }

    /** The imported custom watermark image; null for the app's own. */
    public String getWatermarkPath() {
        return prefs().getString(WATERMARK_PATH, null);
    }

    public void saveWatermarkPath(String path) {
        // With SharedPreferences, putting null removes the key, so getWatermarkPath then returns
        // null again.
        prefs().edit().putString(WATERMARK_PATH, path).apply();
    }
}
