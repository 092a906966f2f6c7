package company.km.syncdji.android.help_classes.deeplinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.activity.settings.ActivitySync4DjiSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own links, "sync4dji://&lt;host&gt;?&lt;args&gt;". A host handled inside MainActivity gives one
 * MainActivity intent with the int extra "Action" and the Bundle extra "Arguments" (never null)
 * holding the query: "source" as the int "Source" (an index into DialogsUtilsPurchases.ESource),
 * "promo" as "PromoCode", any other parameter as a String under its own name. "settings" opens
 * the settings screen; unknown hosts give no intent.
 */
public class DeepLinksBuilder {
    public static final String SCHEME = "sync4dji";

    private static final Map<String, Integer> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("purchases", 1);
        ACTIONS.put("discount", 2);
        ACTIONS.put("tutorial", 3);
        ACTIONS.put("review", 4);
        ACTIONS.put("free_features", 6);
        ACTIONS.put("store", 8);
        ACTIONS.put("trial", 9);
    }

    public static boolean isDeepLink(@Nullable Uri uri) {
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    public static List<Intent> parseUri(Context context, Uri uri) {
        if (!isDeepLink(uri) || uri.getHost() == null) {
            return Collections.emptyList();
        }
        String host = uri.getHost().toLowerCase();
        List<Intent> intents = new ArrayList<>();
        Integer action = ACTIONS.get(host);
        if (action != null) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("Action", action);
            intent.putExtra("Arguments", arguments(uri));
            intents.add(intent);
        } else if ("settings".equals(host)) {
            intents.add(ActivitySync4DjiSettings.openIntent(context));
        }
        return intents;
    }

    private static Bundle arguments(Uri uri) {
        Bundle args = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            if ("source".equals(name)) {
                try {
                    args.putInt("Source", Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    // an unreadable source is left out
                }
            } else if ("promo".equals(name)) {
                args.putString("PromoCode", value);
            } else {
                args.putString(name, value);
            }
        }
        return args;
    }
}
