/*
 * Splits text at line breaks and wraps each non-empty line in a replacement span. The span
 * measures the line plus side padding, then draws a rounded rectangle behind it and the text in
 * its own colour. Padding and corner radius both derive from the paint's text size, so the boxes
 * scale with the font.
 */
package company.km.syncdji.android.ui.custom.styling;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws text on rounded backgrounds, one rounded box per line of the text.
 */
public class SpanRoundedBackgroundReplacer {

    public static CharSequence parseToSpannable(CharSequence text, int textColor, int backgroundColor) {
        SpannableString result = new SpannableString(text);
        int start = 0;
        // A replacement span does not wrap, so each line gets its own span.
        for (int i = 0; i <= text.length(); i++) {
            // The loop runs one index past the end so the last line, which has no trailing
            // newline, is also closed.
            if (i == text.length() || text.charAt(i) == '\n') {
                // Empty lines get no span, whether from consecutive, leading or trailing newlines.
                // For example "ab\n\ncd" spans 0–2 and 4–6, and the newlines stay outside all
                // spans.
                if (i > start) {
                    result.setSpan(new RoundedBackgroundSpan(textColor, backgroundColor), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = i + 1;
            }
        }
        return result;
    }

    private static class RoundedBackgroundSpan extends ReplacementSpan {
        private final int _textColor;
        private final int _backgroundColor;
        private final RectF _rect = new RectF();

        RoundedBackgroundSpan(int textColor, int backgroundColor) {
            _textColor = textColor;
            _backgroundColor = backgroundColor;
        }

        /**
         * 30% of the text size, e.g. 12 px for a 40 px font, used both as side padding and as
         * corner radius.
         */
        private float padding(Paint paint) {
            return paint.getTextSize() * 0.3f;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            // Reports the text width plus padding on both sides, rounded to whole pixels; fm is
            // not changed.
            return Math.round(paint.measureText(text, start, end) + 2 * padding(paint));
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            float padding = padding(paint);
            // The box spans the full line height from top to bottom, with the same width that
            // getSize reported.
            _rect.set(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom);
            // The paint is shared with the surrounding text, so its colour is saved here and
            // restored after drawing.
            int color = paint.getColor();
            paint.setColor(_backgroundColor);
            canvas.drawRoundRect(_rect, padding, padding, paint);
            paint.setColor(_textColor);
            canvas.drawText(text, start, end, x + padding, y, paint);
            paint.setColor(color);
        }
    }
}
