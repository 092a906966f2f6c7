/*
 * Draws a circle outline, or only its upper half, plus a pointer line from the centre straight up.
 * It has no rotation logic of its own, so the caller turns the pointer by rotating the whole view.
 * setHalfCircle switches the outline and requests a redraw.
 */
package company.km.syncdji.android.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A compass-style pointer for the viewing direction: a full circle for 360° panoramas, the upper
 * half for 180° ones, and a pointer from the centre upwards. The direction is the view's rotation.
 */
public class PanoPointView extends View {
    private final Paint _circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();
    private boolean _halfCircle;

    public PanoPointView(Context context) {
        super(context);
        init();
    }

    public PanoPointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanoPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Stroke widths scale with screen density: 2 dp for the circle and 3 dp for the pointer.
        float density = getResources().getDisplayMetrics().density;
        _circlePaint.setStyle(Paint.Style.STROKE);
        _circlePaint.setStrokeWidth(2 * density);
        _circlePaint.setColor(0xB3FFFFFF);
        _pointerPaint.setStyle(Paint.Style.STROKE);
        _pointerPaint.setStrokeWidth(3 * density);
        _pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        _pointerPaint.setColor(0xFFFFFFFF);
    }

    public void setHalfCircle(boolean halfCircle) {
        _halfCircle = halfCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is reduced by the circle's stroke width so the stroke, centred on the path,
        // stays inside the view. For example, a 100×80 px view at density 2 gives centre (50, 40)
        // and radius 40 − 4 = 36.
        float inset = _circlePaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - inset;
        _bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Canvas angles run clockwise from the 3 o'clock position, so starting at 180° and
        // sweeping 180° draws the upper half; otherwise a full 360° circle is drawn from 0°.
        canvas.drawArc(_bounds, _halfCircle ? 180 : 0, _halfCircle ? 180 : 360, false, _circlePaint);
        // The pointer goes upward (towards negative y) to 80% of the radius, e.g. 28.8 px for
        // radius 36.
        canvas.drawLine(cx, cy, cx, cy - radius * 0.8f, _pointerPaint);
    }
}
