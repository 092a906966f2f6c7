package company.km.syncdji.android.dji_service.extensions;

import java.io.File;

/**
 * A thumbnail (small) or preview (medium) file of a blob, named as in the thumbnail folder.
 */
public class ThumbFile {
    private static final int SMALL = 1;
    private static final int MEDIUM = 2;

    private final String _name;
    private final int _size;

    private ThumbFile(String name, int size) {
        _name = name;
        _size = size;
    }

    public static ThumbFile thumbSmall(File file) {
        return new ThumbFile(file.getName(), SMALL);
    }

    public static ThumbFile thumbMedium(File file) {
        return new ThumbFile(file.getName(), MEDIUM);
    }

    public boolean isSmall() {
        return _size == SMALL;
    }

    public boolean isMedium() {
        return _size == MEDIUM;
    }

    public String getName() {
        return _name;
    }
}
