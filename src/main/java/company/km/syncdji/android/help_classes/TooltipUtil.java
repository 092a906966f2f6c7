/*
 * Shows tutorial tooltips as PopupWindows over an activity and records each shown tooltip's key in
 * AppPreferences so it never appears again. A caller always gets a TooltipContext; when nothing
 * was shown it wraps no popup, so cancel can be called in every case.
 */
package company.km.syncdji.android.help_classes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.view_models.DeviceInfo;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions;

/**
 * The tutorial tooltips, each shown once per user.
 */
public class TooltipUtil {
    /**
     * AppPreferences key recording that the blob-preview tooltip was shown.
     */
    private static final String BLOB_PREVIEW = "blob_preview";
    /**
     * Offset from the window bottom, in dp before conversion, passed to showAtLocation.
     */
    private static final int BOTTOM_OFFSET_DP = 72;

    /**
     * A shown tooltip; cancel dismisses it.
     */
    public static class TooltipContext {
        private final PopupWindow _popup;

        /**
         * A null popup stands for no tooltip shown; cancel then reports false.
         */
        TooltipContext(@Nullable PopupWindow popup) {
            _popup = popup;
        }

        /**
         * Dismisses the tooltip; true if one was showing.
         */
        public boolean cancel() {
            // A popup already dismissed by a tap or an outside touch also gives false.
            if (_popup == null || !_popup.isShowing()) {
                return false;
            }
            _popup.dismiss();
            return true;
        }
    }

    /**
     * The blob-preview tooltip, shown above the bottom action bar the first time a media page
     * opens; a tap dismisses it.
     */
    public static TooltipContext tooltipBlobPreview(Activity activity, ViewControllerBottomActions actions,
                                                    DeviceInfo deviceInfo, IMediaBlob blob) {
        AppPreferences preferences = AppPreferences.INSTANCE;
        if (activity == null || activity.isFinishing() || actions == null || blob == null
                || preferences.isTooltipShowed(BLOB_PREVIEW)) {
            return new TooltipContext(null);
        }
        View decor = activity.getWindow().getDecorView();
        // A decor view not yet attached has no window token, and showing a popup then throws;
        // returning early leaves the flag unset so the tooltip can appear on a later call.
        if (decor.getWindowToken() == null) {
            return new TooltipContext(null);
        }
        int padding = My.Device.dpToPx(12);
        TextView text = new TextView(activity);
        text.setText(R.string.tooltip_blob_preview);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0xE0202020);
        // Not focusable, so key events such as back still reach the activity.
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is needed for the outside-touch dismissal set below to take
        // effect.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        text.setOnClickListener(v -> popup.dismiss());
        popup.showAtLocation(decor, Gravity.BOTTOM, 0, My.Device.dpToPx(BOTTOM_OFFSET_DP));
        // The flag is set only after the popup is shown, so every early return keeps the tooltip
        // eligible.
        preferences.setTooltipShowed(BLOB_PREVIEW);
        return new TooltipContext(popup);
    }
}
