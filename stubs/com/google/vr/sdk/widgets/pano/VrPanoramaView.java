// Stand-in for com.google.vr.sdk.widgets.pano.VrPanoramaView of the Google VR SDK panowidget
// (com.google.vr:sdk-panowidget 1.x), which no registry here serves. It is not a sphere renderer:
// it shows the loaded picture as a flat equirectangular window, pans it with drags and reports
// the resulting yaw and pitch as the head rotation. Only the members the app calls.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VrPanoramaView extends View {

    /** Horizontal field of view of the window, in degrees. */
    private static final float FIELD_OF_VIEW = 90f;

    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _src = new Rect();
    private final Rect _dst = new Rect();
    private Bitmap _bitmap;
    private boolean _paused;
    private float _yaw;
    private float _pitch;
    private float _lastX;
    private float _lastY;

    public VrPanoramaView(Context context) {
        super(context);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Display modes, as the widget's VrWidgetView.DisplayMode int constants. */
    public static class DisplayMode {
        public static final int EMBEDDED = 1;
    }

    /** Load options of the picture. */
    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        _bitmap = bitmap;
        invalidate();
    }

    public void setDisplayMode(int mode) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void pauseRendering() {
        _paused = true;
    }

    public void resumeRendering() {
        _paused = false;
        invalidate();
    }

    public void shutdown() {
        _paused = true;
        _bitmap = null;
    }

    /** Fills yaw (in [-180, 180]) and pitch (in [-90, 90]), in degrees. */
    public void getHeadRotation(float[] yawAndPitchDegrees) {
        yawAndPitchDegrees[0] = _yaw;
        yawAndPitchDegrees[1] = _pitch;
    }

    /** Picture pixels per view pixel: the window spans FIELD_OF_VIEW degrees of the picture's 360. */
    private float sourcePerViewPixel() {
        return _bitmap.getWidth() * FIELD_OF_VIEW / 360f / Math.max(1, getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastX = event.getX();
                _lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float degreesPerPixel = sourcePerViewPixel() * 360f / _bitmap.getWidth();
                // Dragging the picture right turns the head left, as in the widget.
                _yaw -= (event.getX() - _lastX) * degreesPerPixel;
                _pitch = Math.max(-90f, Math.min(90f, _pitch + (event.getY() - _lastY) * degreesPerPixel));
                while (_yaw > 180f) _yaw -= 360f;
                while (_yaw < -180f) _yaw += 360f;
                _lastX = event.getX();
                _lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_bitmap == null || _paused || getWidth() == 0 || getHeight() == 0) return;
        int bw = _bitmap.getWidth();
        int bh = _bitmap.getHeight();
        float scale = sourcePerViewPixel();
        int srcW = Math.max(1, Math.round(getWidth() * scale));
        int srcH = Math.min(bh, Math.max(1, Math.round(getHeight() * scale)));
        // Yaw 0 looks at the middle of the picture, pitch 0 at its horizon.
        int left = Math.round((_yaw + 180f) / 360f * bw - srcW / 2f);
        left = ((left % bw) + bw) % bw;
        int top = Math.round((90f - _pitch) / 180f * bh - srcH / 2f);
        top = Math.max(0, Math.min(bh - srcH, top));
        // The window may wrap around the picture's right edge: draw it in two parts.
        int firstW = Math.min(srcW, bw - left);
        _src.set(left, top, left + firstW, top + srcH);
        int split = Math.round(firstW / scale);
        _dst.set(0, 0, split, getHeight());
        canvas.drawBitmap(_bitmap, _src, _dst, _paint);
        if (firstW < srcW) {
            _src.set(0, top, srcW - firstW, top + srcH);
            _dst.set(split, 0, getWidth(), getHeight());
            canvas.drawBitmap(_bitmap, _src, _dst, _paint);
        }
    }
}
