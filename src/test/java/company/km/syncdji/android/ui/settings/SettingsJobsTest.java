/*
 * Tests the settings screens reached from the main activity, using helpers inherited from
 * AppTestBase. Each test serves CONFIG and starts the main activity. It then takes the preference
 * fragment of the settings activity that was started, clicks preferences or calls their change
 * listeners, and checks stored values, summaries, toasts, dialogs, the clipboard and the
 * activities started. openHiddenSettings reaches hidden settings through the developer password
 * dialog.
 */
package company.km.syncdji.android.ui.settings;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.*;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.billing.AppTestBase;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.*;
import company.km.syncdji.android.preference.*;
import company.km.syncdji.android.preference.settings.*;
import company.km.syncdji.android.referrals.service.ReferralService;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.purchases.*;
import company.km.syncdji.android.ui.activity.settings.*;

import org.apache.commons.io.FileUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestBase {

    /**
     * Both settings activities host their fragment in hiddenSettingsContainer, so one lookup
     * serves either screen.
     */
    private static PreferenceFragmentCompat fragment(Activity activity) {
        return (PreferenceFragmentCompat) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.hiddenSettingsContainer);
    }

    /**
     * The header multi-click callback is called directly instead of clicking five times; "0808" is
     * the password that opens hidden settings.
     */
    private PreferenceFragmentCompat openHiddenSettings() throws Exception {
        serve(CONFIG);
        startMain();
        _main.onHeaderMultiClickComplete();
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.edtDevPass)).setText("0808");
        pass.findViewById(R.id.btnDevPassOk).performClick();
        return fragment(started(_main, ActivityHiddenSettings.class));
    }

    @Test
    public void settingsPersistAndTheCacheClears() throws Exception {
        serve(CONFIG);
        startMain();
        // A 2048-byte file in the temp directory makes the clear-cache summary show that size, and
        // its removal proves the cache was cleared.
        File cached = new File(StorageUtil.getTempDir(ProgramController.getFullInitComponent().sync4Dji()), "part.tmp");
        FileUtils.writeByteArrayToFile(cached, new byte[2048]);
        _main.openSettings();
        PreferenceFragmentCompat settings = fragment(started(_main, ActivitySync4DjiSettings.class));

        // Clicking toggles approve_actions off, so it defaults to on.
        settings.findPreference("approve_actions").performClick();
        assertFalse(SettingsPreferences.INSTANCE.getApproveActions());
        assertEquals("Original resolution", settings.findPreference("resolution").getSummary().toString());
        // callChangeListener returns true when the value is accepted, and the stored watermark
        // position must follow it.
        assertTrue(settings.findPreference("watermark_position").callChangeListener("BOTTOM_RIGHT"));
        assertEquals(MediaConfigsHolder.EWatermarkPosition.BOTTOM_RIGHT, ExportSettingsPreferences.INSTANCE.getWatermarkPosition());

        assertEquals(StorageUtil.getSizeString(2048), settings.findPreference("clear_cache").getSummary().toString());
        settings.findPreference("clear_cache").performClick();
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        // Clearing finishes asynchronously, so the file's removal is awaited.
        await(() -> !cached.exists());
    }

    @Test
    public void supportLinksOpenInTheAppBrowser() throws Exception {
        serve(CONFIG);
        startMain();
        _main.openSupport();
        ActivitySync4DjiSettings screen = started(_main, ActivitySync4DjiSettings.class);
        ((PreferenceGroup) fragment(screen).findPreference("support")).getPreference(0).performClick();
        assertEquals(URLs.getResourcesUrl() + "support/help.html", started(screen, ActivitySimpleBrowser.class).getIntent().getStringExtra("Url"));
    }

    @Test
    public void hiddenSettingsActShowAndReset() throws Exception {
        PreferenceFragmentCompat hidden = openHiddenSettings();
        // Turning dev mode on enables the remote-config preference; generation "5" is stored as
        // the int 5.
        hidden.findPreference("dev_mode").performClick();
        assertTrue(AppPreferences.INSTANCE.isDevModeEnabled() && hidden.findPreference("dev_remote_config").isEnabled());
        assertTrue(hidden.findPreference("current_generation").callChangeListener("5"));
        assertEquals(5, CloudAppPreferences.INSTANCE.getCurrentGeneration());
        assertEquals(My.Application.getVersion(), hidden.findPreference("app_version").getSummary().toString());

        ReferralService referrals = ProgramController.getFullInitComponent().referralService();
        // A device connection creates referral info and the reset clears it; both finish
        // asynchronously, so each is awaited.
        referrals.onDeviceConnected("drone1", "Mavic");
        await(() -> referrals.getLiveReferralInfo().getValue() != null);
        hidden.findPreference("reset_branch_data").performClick();
        await(() -> referrals.getLiveReferralInfo().getValue() == null);

        hidden.findPreference("show_remote_config").performClick();
        // Two dialogs follow each other, and each positive press is idled through; afterwards the
        // clipboard must hold text with a "Marker" of "m7".
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ClipboardManager clipboard = _main.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("\"Marker\": \"m7\""));

        hidden.findPreference("start_trial").performClick();
        started(hidden.requireActivity(), ActivityTrial.class);
    }

    @Test
    public void customMediaIsImportedIntoTheLibrary() throws Exception {
        PreferenceFragmentCompat hidden = openHiddenSettings();
        hidden.findPreference("add_custom_media").performClick();
        // The picker intent is wrapped, with GET_CONTENT inside EXTRA_INTENT.
        Intent picker = shadowOf(hidden.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File photo = new File(_main.getCacheDir(), "photo.jpg");
        FileUtils.writeByteArrayToFile(photo, new byte[512]);
        // The result is fed back with request code 1; the library's empty label disappearing shows
        // the photo was imported.
        hidden.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> !_main.findViewById(R.id.txtEmpty).isShown());
    }
}
