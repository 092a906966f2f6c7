/*
 * Copies a string to the system clipboard, doing nothing when the clipboard service is
 * unavailable.
 */
package company.km.syncdji.android.help_classes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ShareHelper {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The text serves as both the clip label and its content.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }
}
