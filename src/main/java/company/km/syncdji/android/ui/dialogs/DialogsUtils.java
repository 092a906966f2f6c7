/*
 * Thin AlertDialog builders for one- and two-button dialogs that show immediately. The resource-id
 * overload resolves its strings and delegates to the string version.
 */
package company.km.syncdji.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

public class DialogsUtils {

    public static void showOneButtonDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int button, DialogInterface.OnClickListener listener) {
        // All three ids are resolved here, so each must be a valid string resource; on this path
        // the button text is never null, so the OK fallback never applies.
        showOneButtonDialog(context, context.getString(title), context.getString(message), context.getString(button), listener);
    }

    /**
     * A null button text shows "OK"; the listener may be null.
     */
    public static void showOneButtonDialog(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button != null ? button : context.getString(android.R.string.ok), listener)
                .show();
    }

    /**
     * The message, the negative button and its listener may be null; without a negative text
     * only the positive button shows.
     */
    public static void showTwoButtonDialog(Context context, String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        // The positive button is always added, whatever its text. The builder is kept in a
        // variable so the negative button can be added conditionally.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener);
        // A negative text with a null listener gives a button that only dismisses the dialog.
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        builder.show();
    }
}
