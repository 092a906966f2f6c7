/*
 * Hosts the settings fragment the same way the hidden settings screen does, with the same
 * container id. The fragment inflates the preference XML, seeds the export lists from
 * ExportSettingsPreferences and saves changes back there, and shows the cache size and clears the
 * cache. It also sends each support entry to the in-app browser and scrolls to the support group
 * when the opening intent asks for it.
 */
package company.km.syncdji.android.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;
import company.km.syncdji.android.help_classes.URLs;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.ActivityUtils;

/**
 * The settings screen (R.xml.settings); the extra "Section" = "Support" opens it on the support
 * section.
 */
public class ActivitySync4DjiSettings extends AppCompatActivity {
    private static final String EXTRA_SECTION = "Section";
    private static final String SECTION_SUPPORT = "Support";

    public static Intent openIntent(Context context) {
        return new Intent(context, ActivitySync4DjiSettings.class);
    }

    public static Intent newSupportSettingsIntent(Context context) {
        // The fragment reads this extra from its host activity's intent.
        return openIntent(context).putExtra(EXTRA_SECTION, SECTION_SUPPORT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the settings theme applies.
        setTheme(R.style.AppTheme_Settings);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.hiddenSettingsContainer);
        setContentView(container);

        // Added only on first creation; after recreation the restored fragment stays.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.hiddenSettingsContainer, new FragmentSettings()).commit();
        }
    }

    /**
     * The switches persist where SettingsPreferences reads them, the export lists through
     * ExportSettingsPreferences; support links open in the in-app browser.
     */
    public static class FragmentSettings extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
            ExportSettingsPreferences export = ExportSettingsPreferences.INSTANCE;
            // Each list starts at the stored enum's name and saves through valueOf, so the entry
            // values in R.xml.settings must be the constant names; any other value throws
            // IllegalArgumentException.
            bindExport("resolution", export.getResolution(), v -> export.saveResolution(MediaConfigsHolder.EPictureResolution.valueOf(v)));
            bindExport("watermark_position", export.getWatermarkPosition(),
                    v -> export.saveWatermarkPosition(MediaConfigsHolder.EWatermarkPosition.valueOf(v)));
            bindExport("pano_watermark_position", export.getPanoWatermarkPosition(),
                    v -> export.savePanoWatermarkPosition(MediaConfigsHolder.EPanoWatermarkPosition.valueOf(v)));

            Preference cache = findPreference("clear_cache");
            // The size is measured once, when the preferences are built.
            cache.setSummary(StorageUtil.getSizeString(StorageUtil.getCacheSize(ProgramController.getFullInitComponent().sync4Dji())));
            // Refused while tasks of the library queue run.
            cache.setOnPreferenceClickListener(p -> {
                // resetCache returns false when it refuses; then the toast reports busy and the
                // summary keeps the old size.
                boolean cleared = ProgramController.getFullInitComponent().sync4Dji().getOperationsManager().resetCache();
                Toast.makeText(requireContext(), cleared ? R.string.cache_cleared : R.string.cache_busy, Toast.LENGTH_LONG).show();
                if (cleared) {
                    // After a clear the summary shows zero without measuring the cache again.
                    p.setSummary(StorageUtil.getSizeString(0));
                }
                return true;
            });

            PreferenceGroup support = findPreference("support");
            for (int i = 0; i < support.getPreferenceCount(); i++) {
                support.getPreference(i).setOnPreferenceClickListener(p -> {
                    // Each support entry's intent data is a path appended to the resources base
                    // URL, so every entry in the group needs an intent with data.
                    String url = URLs.getResourcesUrl() + p.getIntent().getDataString();
                    ActivityUtils.startActivityWithTransition(this, activity -> ActivitySimpleBrowser.createIntent(activity, url));
                    return true;
                });
            }
            // Scrolls only when the screen was opened with the support section extra.
            if (SECTION_SUPPORT.equals(requireActivity().getIntent().getStringExtra(EXTRA_SECTION))) {
                scrollToPreference(support);
            }
        }

        private void bindExport(String key, Enum<?> value, Functions.IAction1<String> save) {
            ListPreference list = findPreference(key);
            list.setValue(value.name());
            // Returning true lets the ListPreference also store the new value.
            list.setOnPreferenceChangeListener((p, newValue) -> {
                save.run((String) newValue);
                return true;
            });
        }
    }
}
