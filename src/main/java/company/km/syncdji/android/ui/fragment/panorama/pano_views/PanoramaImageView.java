/*
 * Extends an image view so that a CENTER_CROP picture can be panned across the part the crop
 * hides. A progress value in -1..1 comes from horizontal touch drags, or from outside through
 * updateProgress, for example via GyroscopeObserver. It is optionally inverted, clamped and
 * stored, and then reported negated to a single listener. onMeasure works out which axis overflows
 * and by how much; onDraw shifts the canvas by that overflow times progress and can then draw a
 * scrollbar. Progress moves nothing until a measure pass has seen a drawable, since both the axis
 * and the offset come from it.
 */
package company.km.syncdji.android.ui.fragment.panorama.pano_views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import company.km.syncdji.android.R;

public class PanoramaImageView extends AppCompatImageView {

    /**
     * Receives the negated stored progress, in -1..1, after every accepted update.
     */
    public interface OnPanoramaScrollListener{
        public void onScrolled(PanoramaImageView who ,float progress);
    }

    /**
     * The orientation stays NONE until a measure pass finds that the drawable and view aspect
     * ratios differ.
     */
    public static final byte ORIENTATION_NONE = -1;
    public static final byte ORIENTATION_HORIZONTAL = 0;
    public static final byte ORIENTATION_VERTICAL = 1;
    /**
     * 全景图像方向
     * {@link PanoramaImageView#ORIENTATION_HORIZONTAL}或{@link PanoramaImageView#ORIENTATION_VERTICAL}
     */
    private byte mOrientation = ORIENTATION_NONE;

    /** 像素宽高 */
    private int
            mWidth,
            mHeight,
            mDrawableWidth,
            mDrawableHeight;
    /** 进度和最大偏移 */
    private float
            mProgress,
            mMaxOffset;
    /** 是否开启全景模式 */
    private boolean mEnablePanoramaMode;
    /** 是否反转滚动方向 */
    private boolean mInvertScrollDirection;
    /** 是否显示滚动条 */
    private boolean mEnableScrollbar;
    /** 滚动条画笔 */
    private Paint mScrollbarPaint;

    public PanoramaImageView(Context context) {
        this(context, null);
    }

    public PanoramaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanoramaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This class's own setScaleType override ignores every call, so the fixed crop is set
        // through super here.
        super.setScaleType(ScaleType.CENTER_CROP);

        // Without attributes, all three flags keep their false defaults, so panorama mode and the
        // scrollbar stay off until the setters turn them on. From XML, both default to true.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PanoramaImageView);
            mEnablePanoramaMode = attributes.getBoolean(
                    R.styleable.PanoramaImageView_panorama_enabled, true);
            mInvertScrollDirection = attributes.getBoolean(
                    R.styleable.PanoramaImageView_invert_scroll_direction, false);
            mEnableScrollbar = attributes.getBoolean(
                    R.styleable.PanoramaImageView_show_scrollbar, true);
            attributes.recycle();
        }

        setupScrollInput(); // 设置滚动输入
        // The paint exists only while the scrollbar is enabled. onDraw relies on this, and
        // setEnableScrollbar maintains it.
        if (mEnableScrollbar) initScrollbarPaint();
    }

    private void setupScrollInput() {
        // The listener keeps its own anchor between events and returns true for every event, so
        // the view's own touch handling, clicks included, never runs.
        setOnTouchListener(new OnTouchListener() {
            float downX, downY;
            float scrollByX, scrollByY;
            int totalX, totalY;

            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture resets the anchor, so the first move is measured from the
                        // touch point rather than from where the last gesture ended.
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newX = motionEvent.getX();
                        float newY = motionEvent.getY();
                        scrollByX = downX - newX;
                        scrollByY = downY - newY;
                        // Only horizontal drags count, at 0.001 per pixel. Dragging 200 px to the
                        // right raises progress by 0.2, and 1000 px crosses half the range. The
                        // stored progress is already inverted, so it is turned back before the drag
                        // is added and updateProgress inverts the sum.
                        updateProgress((mInvertScrollDirection ? -mProgress : mProgress) - scrollByX * 0.001f);
                        // Moving the anchor on each event makes each move add only its own delta.
                        downX = newX;
                        downY = newY;
                        break;
                }
                return true;
            }
        });
    }

    private void initScrollbarPaint() {
        mScrollbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScrollbarPaint.setColor(Color.WHITE);
        mScrollbarPaint.setStrokeWidth(dp2px(1.5f));
    }

    /**
     * 一般由外部调用去设置传感器，当然也可以直接调用{@link PanoramaImageView#updateProgress(float)}
     * @param observer GyroscopeObserver
     */
    public void setGyroscopeObserver(GyroscopeObserver observer) {
        // A null observer is ignored; otherwise the view is registered with it.
        if (observer != null) observer.addPanoramaImageView(this);
    }

    void updateProgress(float progress) {
        // While panorama mode is off, updates are dropped and the listener is not called.
        if (!mEnablePanoramaMode) return;
        // Inversion comes before the clamp. With inversion on, 1.4 becomes -1.4 and is stored as
        // -1, and the listener then receives 1.
        mProgress = Math.min(Math.max(-1.0f, mInvertScrollDirection ? -progress : progress), 1.0f);
        Log.v("SYNC", "progress: " + mProgress);
        // invalidate makes onDraw pick up the new offset.
        invalidate();
        if (mOnPanoramaScrollListener != null) mOnPanoramaScrollListener.onScrolled(this, -mProgress);
    }

    /**
     * 测量
     * @param widthMeasureSpec int
     * @param heightMeasureSpec int
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // These sizes are the content box from the measure spec with padding removed; the
        // drawable's intrinsic size is the picture's own.
        mWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (getDrawable() != null) {
            mDrawableWidth = getDrawable().getIntrinsicWidth();
            mDrawableHeight = getDrawable().getIntrinsicHeight();

            // 根据图像和View宽高比，得出哪个方向是放大后可滚动的
            if (mDrawableWidth * mHeight > mDrawableHeight * mWidth) {
                mOrientation = ORIENTATION_HORIZONTAL;
                mMaxOffset = Math.abs((mDrawableWidth * ((float) mHeight / mDrawableHeight) - mWidth) * 0.5f);
            } else if (mDrawableWidth * mHeight < mDrawableHeight * mWidth) {
                mOrientation = ORIENTATION_VERTICAL;
                mMaxOffset = Math.abs((mDrawableHeight * ((float) mWidth / mDrawableWidth) - mHeight) * 0.5f);
            }
        }
    }

    /**
     * 重写以实现全景滚动功能
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // MEMO 如果没有开启全景模式，和原版一样正常绘图
        if (!mEnablePanoramaMode || getDrawable() == null || isInEditMode()) {
            super.onDraw(canvas);
            return;
        }

        if (mOrientation == ORIENTATION_HORIZONTAL) { // 水平滚动
            // With mMaxOffset 500, progress 1 shifts the picture 500 px right to show its left
            // edge, -1 shows its right edge, and 0 leaves it centred.
            float offset = mMaxOffset * mProgress;
            // Saving and restoring keeps the shift off the scrollbar drawn afterwards.
            canvas.save();
            canvas.translate(offset, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else if (mOrientation == ORIENTATION_VERTICAL) { // 垂直滚动
            // 绘制图像
            float offset = mMaxOffset * mProgress;
            canvas.save();
            // The same rule applies vertically: progress 1 moves the picture down to show its top
            // edge.
            canvas.translate(0, offset);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // Nothing overflows, or no measure pass has seen the drawable yet: nothing to pan.
            super.onDraw(canvas);
        }

        // 绘制滚动条
        if (mEnableScrollbar) {
            if (mOrientation == ORIENTATION_HORIZONTAL) { // 水平滚动
                int MAX_LEN = mWidth;
                // The track covers 90% of the length, centred. The thumb is scaled against the
                // drawable's length as CENTER_CROP shows it, the view's plus both overflows.
                // Example: width 1000, track 900, shown drawable 4000 gives a 225 px thumb. The
                // shift is (900 - 225) / 2 * (1 - p): 0 at p = 1, 337.5 at p = 0, 675 at p = -1.
                float len = MAX_LEN * 0.90f;
                float lenWithScale = MAX_LEN * len / (MAX_LEN + 2 * mMaxOffset);
                float start = (MAX_LEN - len) / 2;
                float relativeShift = (len - lenWithScale) / 2 * (1 - mProgress);

                float lineY = mHeight * 0.95f;
                // The track is drawn at alpha 100, under a fully opaque thumb.
                mScrollbarPaint.setAlpha(100);
                canvas.drawLine(start, lineY, start + len, lineY, mScrollbarPaint);
                mScrollbarPaint.setAlpha(255);
                canvas.drawLine(start + relativeShift, lineY, start + relativeShift + lenWithScale, lineY, mScrollbarPaint);
            } else if (mOrientation == ORIENTATION_VERTICAL) { // 垂直滚动
                // Same layout on the vertical axis, with the bar placed at 95% of the width.
                int MAX_LEN = mHeight;
                float len = MAX_LEN * 0.90f;
                float lenWithScale = MAX_LEN * len / (MAX_LEN + 2 * mMaxOffset);
                float start = (MAX_LEN - len) / 2;
                float relativeShift = (len - lenWithScale) / 2 * (1 - mProgress);

                float lineX = mWidth * 0.95f;
                mScrollbarPaint.setAlpha(100);
                canvas.drawLine(lineX, start, lineX, start + len, mScrollbarPaint);
                mScrollbarPaint.setAlpha(255);
                canvas.drawLine(lineX, start + relativeShift, lineX, start + relativeShift + lenWithScale, mScrollbarPaint);
            }
        }
    }

    private float dp2px(float dp) {
        // Uses the system display metrics, not those of the view's context.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** 此处无法开放ScaleType的设置 */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    public void setEnablePanoramaMode(boolean enabled) {
        // Takes effect at the next draw or update, since nothing is invalidated here; while off,
        // updateProgress drops all input.
        mEnablePanoramaMode = enabled;
    }

    public boolean isPanoramaModeEnabled() {
        return mEnablePanoramaMode;
    }

    public void setInvertScrollDirection(boolean inverted) {
        // The stored progress is not changed, so the next drag continues from it with the drag
        // direction reversed. Example: stored 0.5, inversion turned on, then a drag of s gives
        // updateProgress(-0.5 - s), which stores 0.5 + s.
        if (mInvertScrollDirection != inverted)
            mInvertScrollDirection = inverted;
    }

    public boolean isInvertScrollDirection() {
        return mInvertScrollDirection;
    }

    public void setEnableScrollbar(boolean enabled) {
        // The paint is made or dropped together with the flag, keeping the rule onDraw depends on;
        // no redraw is requested.
        if (mEnableScrollbar != enabled) {
            mEnableScrollbar = enabled;
            if (mEnableScrollbar) initScrollbarPaint();
            else mScrollbarPaint = null;
        }
    }

    public boolean isScrollbarEnabled() {
        return mEnableScrollbar;
    }

    public byte getOrientation() {
        return mOrientation;
    }

    private OnPanoramaScrollListener mOnPanoramaScrollListener;
    /**
     * Holds only one listener: a new one replaces the old, and null stops the callbacks.
     */
    public void setOnPanoramaScrollListener(OnPanoramaScrollListener listener){
        mOnPanoramaScrollListener = listener;
    }
}
