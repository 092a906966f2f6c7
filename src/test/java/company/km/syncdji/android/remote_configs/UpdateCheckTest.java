/*
 * Checks how MainActivity reacts to update versions and deadlines served in preferences.json and
 * config.json. A soft update shows a dismissible alert. A required update, or a deadline that has
 * passed, shows a non-cancelable alert and the deadline panel. Both lead to the Play Store page.
 * Each step rewrites a file, reloads through resetConfig and waits for new Preferences in the
 * ACTUAL state before checking dialogs and the pnlDeadlineUpdate panel.
 */
package company.km.syncdji.android.remote_configs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.model.remote_config.Preferences;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends ConfigServerTestBase {
    /**
     * Page that every update action must open, compared as the full data string of an ACTION_VIEW
     * intent.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=company.km.syncdji.android";

    /**
     * Waits for the ACTUAL state so that any update dialog the served preferences cause has been
     * shown before the caller looks.
     */
    private MainActivity launchWithConfig() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ViewModelRemoteConfig model = activity.getViewModelRemoteConfig();
        waitFor(() -> model.getLiveManagerState().getValue() == EManagerState.ACTUAL);
        return activity;
    }

    /**
     * Serves the preferences, loads the config again and waits until MainActivity has them.
     */
    private void serve(MainActivity activity, String preferences) throws Exception {
        write("preferences.json", preferences);
        ViewModelRemoteConfig model = activity.getViewModelRemoteConfig();
        // Keeping the previous Preferences object makes the wait require a freshly loaded object,
        // not the one left by the last load.
        Preferences old = model.getLivePreferences().getValue();
        model.resetConfig();
        waitFor(() -> model.getLivePreferences().getValue() != null && model.getLivePreferences().getValue() != old
                && model.getLiveManagerState().getValue() == EManagerState.ACTUAL);
    }

    /**
     * Runs the click, then takes started activities off the queue until one views STORE. Earlier
     * unrelated starts are consumed and ignored.
     */
    private static void assertStoreOpensOn(MainActivity activity, Runnable click) throws Exception {
        click.run();
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && STORE.equals(intent.getDataString());
        });
    }

    @Test
    public void aNewerSoftVersionShowsTheSoftUpdateAlertThatOpensTheStore() throws Exception {
        // Soft version 404 and force version 403 are expected to show only the soft alert, with
        // the market version "4.0.4" in its message and the deadline panel hidden.
        write("preferences.json", "{\"SoftUpdateVersion\": \"404\", \"ForceUpdateVersion\": \"403\", \"MarketVersion\": \"4.0.4\"}");
        MainActivity activity = launchWithConfig();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_available_title), shadowOf(alert).getTitle());
        assertEquals("Version 4.0.4 is available.", shadowOf(alert).getMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.pnlDeadlineUpdate).getVisibility());
        assertStoreOpensOn(activity, () -> alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void onlyNewerVersionsOrAPassedDeadlineBlockOrAlert() throws Exception {
        // The deadline for 403 lies far in the future, so it cannot yet block anything.
        write("config.json", "{\"Deadlines\": {\"403\": \"2999-01-01T00:00:00Z\"}}");
        MainActivity activity = launchWithConfig();
        View panel = activity.findViewById(R.id.pnlDeadlineUpdate);
        // None of these three sets shows a dialog or the panel: soft 403 with force 402, no
        // versions at all, and a dotted soft version "4.0.2" with force 399.
        for (String preferences : new String[]{"{\"SoftUpdateVersion\": \"403\", \"ForceUpdateVersion\": \"402\"}", "{}",
                "{\"SoftUpdateVersion\": \"4.0.2\", \"ForceUpdateVersion\": \"399\"}"}) {
            serve(activity, preferences);
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(View.GONE, panel.getVisibility());

        // Force version 404 gives exactly one dialog: the required-update alert, which cannot be
        // cancelled, with the deadline panel shown.
        serve(activity, "{\"SoftUpdateVersion\": \"405\", \"ForceUpdateVersion\": \"404\"}");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_required_title), shadowOf((AlertDialog) alert).getTitle());
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertStoreOpensOn(activity, () -> activity.findViewById(R.id.btnForceUpdate).performClick());

        // Moving the 403 deadline into the past blocks even with empty preferences, and a newly
        // launched MainActivity shows both the panel and the required-update alert.
        write("config.json", "{\"Deadlines\": {\"403\": \"2020-01-01T00:00:00Z\"}}");
        serve(activity, "{}");
        MainActivity next = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, next.findViewById(R.id.pnlDeadlineUpdate).getVisibility());
        assertEquals(activity.getString(R.string.update_required_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
