package company.km.syncdji.android.image_styles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import company.km.syncdji.android.dji_service.blobs.styles.IBlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The image styles: a fixed catalogue of colour transforms identified by id. The id is what a
 * blob stores (BlobDataStyle.Id); "none" means no style.
 */
public class StylesUtil {
    public static final String NONE_ID = "none";

    public static final Style NONE = new Style(NONE_ID, new ColorMatrix());

    private static final List<IBlobStyle> STYLES = Collections.unmodifiableList(Arrays.asList(
            NONE,
            new Style("mono", saturation(0f)),
            new Style("sepia", sepia()),
            new Style("vivid", saturation(1.6f)),
            new Style("fade", fade()),
            new Style("warm", scale(1.1f, 1.0f, 0.85f)),
            new Style("cool", scale(0.88f, 1.0f, 1.12f))));

    /**
     * A style: its id and the colour matrix applied to the pixels.
     */
    public static class Style implements IBlobStyle {
        private final String _id;
        private final ColorMatrix _matrix;

        Style(String id, ColorMatrix matrix) {
            _id = id;
            _matrix = matrix;
        }

        @Override
        public String getId() {
            return _id;
        }

        public ColorMatrix getColorMatrix() {
            return new ColorMatrix(_matrix);
        }
    }

    public static List<IBlobStyle> getStyles() {
        return STYLES;
    }

    public static boolean isNone(IBlobStyle style) {
        return style == null || style.getId() == null || NONE_ID.equals(style.getId());
    }

    /**
     * The catalogue style stored in data; null for a null, unknown or "none" style.
     */
    @Nullable
    public static IBlobStyle of(@Nullable IBlobDataStyle data) {
        if (data == null) {
            return null;
        }
        String id = data.getId();
        for (IBlobStyle style : STYLES) {
            if (style.getId().equals(id)) {
                return isNone(style) ? null : style;
            }
        }
        return null;
    }

    /**
     * A new bitmap with the style applied; the source itself when the style is none or unknown.
     */
    public static Bitmap apply(@Nullable IBlobStyle style, Bitmap source) {
        if (isNone(style) || !(style instanceof Style)) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(((Style) style).getColorMatrix()));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix;
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(r, g, b, 1f);
        return matrix;
    }

    private static ColorMatrix sepia() {
        ColorMatrix matrix = saturation(0f);
        matrix.postConcat(scale(1.07f, 0.95f, 0.78f));
        return matrix;
    }

    private static ColorMatrix fade() {
        // lower contrast and lift the blacks
        return new ColorMatrix(new float[]{
                0.8f, 0, 0, 0, 30,
                0, 0.8f, 0, 0, 30,
                0, 0, 0.8f, 0, 30,
                0, 0, 0, 1, 0});
    }
}
