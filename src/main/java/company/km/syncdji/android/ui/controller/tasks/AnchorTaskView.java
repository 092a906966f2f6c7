/*
 * Builds its own horizontal progress bar and centred white text inside a frame, and setProgress
 * updates both together. Every constructor runs init, so the children exist however the view is
 * created.
 */
package company.km.syncdji.android.ui.controller.tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import company.km.syncdji.android.R;

/**
 * The floating "tasks in progress" indicator: a bar with the progress and a text with the count
 * and the remaining time. Builds its own children.
 */
public class AnchorTaskView extends FrameLayout {
    private ProgressBar _progress;
    private TextView _text;

    public AnchorTaskView(Context context) {
        super(context);
        init(context);
    }

    public AnchorTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnchorTaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 120 dp converted to pixels, e.g. 240 px at density 2, so the indicator keeps a usable
        // width when the text is short.
        setMinimumWidth((int) (120 * getResources().getDisplayMetrics().density));
        _progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar sits at the bottom and the text at the top, both as wide as the frame.
        addView(_progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        _text = new TextView(context);
        _text.setTextColor(getResources().getColor(R.color.white));
        _text.setGravity(Gravity.CENTER);
        addView(_text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setProgress(int current, int total, CharSequence text) {
        // A max of at least 1 keeps the bar valid when the total is 0; with total 0 and current 0
        // the bar shows empty.
        _progress.setMax(Math.max(total, 1));
        _progress.setProgress(current);
        _text.setText(text);
    }
}
