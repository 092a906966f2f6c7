/*
 * Hidden developer settings screen whose preference values are stored in the "cloud.config"
 * shared-preferences file rather than the default one. The lifecycle sets the order of work:
 * onCreatePreferences inflates the XML, onCreate looks up each preference by key, and
 * onActivityCreated creates the view models and binds current values and listeners. Most switches
 * copy their new value into the AppPreferences singleton, and click items reset view-model data,
 * open JSON dialogs or start the trial screen. The custom-media item opens a system picker; its
 * result is turned into MediaObject entries by RealPathUtil and passed to the view model.
 */
package company.km.syncdji.android.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.content.CursorLoader;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.gson.GsonBuilder;

import company.km.syncdji.android.R;
import company.km.syncdji.android.billing.IPurchaseStatus;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.My;
import company.km.syncdji.android.help_classes.ShareHelper;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.onesignal.AnalyticsHelper;
import company.km.syncdji.android.onesignal.OneSignalService;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.preference.CloudAppPreferences;
import company.km.syncdji.android.remote_configs.IModelTier;
import company.km.syncdji.android.remote_configs.ViewModelRemoteConfig;
import company.km.syncdji.android.ui.activity.ActivityUtils;
import company.km.syncdji.android.ui.activity.purchases.ActivityTrial;
import company.km.syncdji.android.ui.dialogs.DialogsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentHiddenSettings extends PreferenceFragmentCompat {

    private SwitchPreference _developerSettingsItem;
    private SwitchPreference _testModeSettingsItem;
    private SwitchPreference _enableReferrals;
    private SwitchPreference _ignoreCDN;
    private SwitchPreference _amazonMarket;
    private SwitchPreference _devRemoteConfig;
    private SwitchPreference _disableProStatus;
    private SwitchPreference _trialInMinutes;
    private SwitchPreference _showHiddenSettings;

    private Preference _planOffsetDate;
    private Preference _currentGeneration;
    private Preference _currentPreferences;
    private Preference _appVersion;
    private Preference _actualPurchases;
    private Preference _showRemoteConfig;
    private Preference _currentProductId;
    private Preference _resetPurchasesData;
    private Preference _resetBranchData;
    private Preference _resetCloudSettings;
    private Preference _addCustomMedia;
    private Preference _resetRateDialog;
    private Preference _branchDevicePrefix;
    private Preference _testTrigger;
    private Preference _startTrial;
    private Preference _proStatus;

    private ViewModelSettingsHidden _viewModel;
    private ViewModelRemoteConfig _viewModelRemoteConfig;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The file name must be set before the XML is inflated, so that preferences persisting
        // their own values write to this file and not the default shared preferences.
        getPreferenceManager().setSharedPreferencesName("cloud.config");
        addPreferencesFromResource(R.xml.hidded_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A negative stored value becomes 1, so opening this screen turns the hidden-settings flag
        // on. The 0 and 1 values written by the show-hidden switch stay as they are.
        if (AppPreferences.INSTANCE.getShowHiddenSettings() < 0) {
            AppPreferences.INSTANCE.setShowHiddenSettings(1);
        }

        // This must come after super.onCreate, because PreferenceFragmentCompat builds the
        // hierarchy from onCreatePreferences during that call. Earlier lookups would find no
        // preferences.
        loadItems();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding runs here rather than in onCreate because the purchase-status observer below
        // needs getViewLifecycleOwner, which is only available once the view exists.
        initItems();
    }

    /**
     * Each field is filled by key from the inflated XML. A key missing from the resource leaves
     * its field null, and initItems would then fail when it dereferences that field.
     */
    private void loadItems() {
        _developerSettingsItem = findPreference("dev_mode");
        _testModeSettingsItem = findPreference("a_test_mode");
        _enableReferrals = findPreference("referrals_enabled");
        _devRemoteConfig = findPreference("dev_remote_config");
        _showHiddenSettings = findPreference("show_hidden_settings");
        _planOffsetDate = findPreference("plan_offset_time");
        _currentGeneration = findPreference("current_generation");
        _currentPreferences = findPreference("current_preferences");
        _appVersion = findPreference("app_version");
        _actualPurchases = findPreference("actual_purchases");
        _showRemoteConfig = findPreference("show_remote_config");
        _currentProductId = findPreference("current_product_id");
        _resetPurchasesData = findPreference("reset_purchases_data");
        _resetBranchData = findPreference("reset_branch_data");
        _resetCloudSettings = findPreference("reset_cloud_settings");
        _addCustomMedia = findPreference("add_custom_media");
        _amazonMarket = findPreference("amazon_market");
        _ignoreCDN = findPreference("ignore_cdn");
        _resetRateDialog = findPreference("reset_rate_dialog");
        _branchDevicePrefix = findPreference("branch_device_prefix");
        _testTrigger = findPreference("test_trigger");
        _startTrial = findPreference("start_trial");
        _proStatus = findPreference("pro_status");
        _disableProStatus = findPreference("disable_pro_status");
        _trialInMinutes = findPreference("trial_in_minutes");
    }

    /**
     * Each control is set from its stored value before its listener is attached. Listeners that
     * return true let the preference persist the new value; listeners that return false reject it.
     */
    private void initItems() {
        _developerSettingsItem.setChecked(AppPreferences.INSTANCE.isDevModeEnabled());
        _testModeSettingsItem.setChecked(AppPreferences.INSTANCE.isTestMode());
        _enableReferrals.setChecked(AppPreferences.INSTANCE.isReferralsEnabled());
        _devRemoteConfig.setChecked(AppPreferences.INSTANCE.useDevRemoteConfigs());
        _ignoreCDN.setChecked(AppPreferences.INSTANCE.ignoreCDN());
        _ignoreCDN.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            AppPreferences.INSTANCE.setIgnoreCDN(value);

            return true;
        });
        // Both view models are scoped to this fragment and must exist before the listeners and
        // observers below refer to them.
        _viewModel = ViewModelProviders.of(this).get(ViewModelSettingsHidden.class);
        _viewModelRemoteConfig = ViewModelProviders.of(this).get(ViewModelRemoteConfig.class);

        // The remote-config switch and the plan offset can only be edited while developer mode is
        // on. The dev-mode listener further down keeps both enabled states in step with the
        // switch.
        _devRemoteConfig.setEnabled(_developerSettingsItem.isChecked());
        _devRemoteConfig.setOnPreferenceChangeListener((preference, newValue) -> {
            AppPreferences.INSTANCE.setUseDevRemoteConfigs((boolean) newValue);

            if ((boolean) newValue)
                Toast.makeText(getContext(), R.string.remote_config_will_be_applied_after_app_restart, Toast.LENGTH_LONG).show();

            return true;
        });

        _planOffsetDate.setEnabled(_developerSettingsItem.isChecked());
        // When no offset is stored, the summary shows the expected format as a hint.
        _planOffsetDate.setSummary(AppPreferences.INSTANCE.getPlanOffsetDate().isEmpty() ? "days:hours:mins" : AppPreferences.INSTANCE.getPlanOffsetDate());
        // Non-empty text such as "2:3:15" is saved through savePlanOffsetDate and shown as the
        // summary, and the current offer is reset. The listener then returns false, so the
        // preference does not persist the text itself. Empty text only restores the hint and
        // returns true, leaving AppPreferences untouched.
        _planOffsetDate.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = newValue.toString();
            if (!StringHelper.isEmpty(value)) {
                _planOffsetDate.setSummary(value);
                AppPreferences.INSTANCE.savePlanOffsetDate(value);
                _viewModelRemoteConfig.resetCurrentOffer();
                return false;
            } else {
                _planOffsetDate.setSummary("days:hours:mins");
                return true;
            }
        });


        _branchDevicePrefix.setSummary(String.valueOf(AppPreferences.INSTANCE.getBranchDevicePrefix()));
        // If the setter throws for any reason, the change is rejected and the summary keeps its
        // previous text.
        _branchDevicePrefix.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = newValue.toString();
            try {
                AppPreferences.INSTANCE.setBranchDevicePrefix(value);
                _branchDevicePrefix.setSummary(value);
                return true;
            } catch (Exception ex) {
                return false;
            }
        });


        _currentGeneration.setSummary(String.valueOf(CloudAppPreferences.INSTANCE.getCurrentGeneration()));
        // Text that does not parse as an int, such as "abc", raises an exception inside the try,
        // so the change is rejected. Empty text refreshes the summary from the stored generation
        // and is accepted without saving anything.
        _currentGeneration.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = newValue.toString();
            if (!StringHelper.isEmpty(value)) {
                try {
                    CloudAppPreferences.INSTANCE.saveCurrentGeneration(Integer.parseInt(value));
                    _currentGeneration.setSummary(value);
                } catch (Exception ex) {
                    return false;
                }
            } else {
                _currentGeneration.setSummary(String.valueOf(CloudAppPreferences.INSTANCE.getCurrentGeneration()));
            }

            return true;
        });

        // Every non-null emission replaces the summary with pretty-printed JSON of the
        // preferences. The observer is tied to this fragment's lifecycle, so it stops when the
        // fragment is destroyed.
        _viewModelRemoteConfig.getLivePreferences().observe(this, preferences -> {
            if (preferences != null) {

                String data = new GsonBuilder().setPrettyPrinting().create().toJson(preferences);

                _currentPreferences.setSummary(data);
            }
        });

        // Turning developer mode on or off also enables or disables the two dependent items set up
        // above.
        _developerSettingsItem.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            AppPreferences.INSTANCE.setDevModeEnabled(value);
            _devRemoteConfig.setEnabled(value);
            _planOffsetDate.setEnabled(value);
            return true;
        });

        _testModeSettingsItem.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            AppPreferences.INSTANCE.setTestMode(value);
            // The new flag is saved before sendTestMode runs, so the view model can read the
            // updated value.
            _viewModel.sendTestMode();
            return true;
        });

        _enableReferrals.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            AppPreferences.INSTANCE.setReferralsEnable(value);
            return true;
        });


        _appVersion.setSummary(My.Application.getVersion());

        _amazonMarket.setChecked(AppPreferences.INSTANCE.getForceAmazonMarket());
        _amazonMarket.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            AppPreferences.INSTANCE.setForceAmazonMarket(value);
            return true;
        });

        // The current offer is read once at binding time. If it is null then, this row gets
        // neither a summary nor a click handler, and later changes to the offer are not shown
        // here.
        IModelTier model = _viewModelRemoteConfig.getLiveCurrentOffer().getValue();
        if (model != null) {
            String data = model.toJson();

            _actualPurchases.setSummary(data);

            final Context context = getContext();
            if (context != null) {
                // The lambda captures the JSON string and context as they were at binding time,
                // and the dialog shows that snapshot.
                _actualPurchases.setOnPreferenceClickListener(preference -> {
                    DialogsUtils.showOneButtonDialog(context, "Current offer", data, null, null);
                    return true;
                });
            }
        }

        // Every path returns true, so the click is consumed even when no context or remote config
        // is available and nothing is shown.
        _showRemoteConfig.setOnPreferenceClickListener(preference -> {
            Context context = getContext();

            if (context == null) {
                return true;
            }

            IRemoteConfig remoteConfig = _viewModel.getLiveRemoteConfig().getValue();

            if (remoteConfig == null) {
                return true;
            }

            String title = remoteConfig.getMarker();

            // The date format applies to any Date fields in the config, so they appear as
            // day-level strings in the JSON.
            String configJson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .setPrettyPrinting()
                    .create()
                    .toJson(remoteConfig);


            // Pressing the button on the first dialog opens a second one, and only its "Yes"
            // button copies the same JSON to the clipboard.
            DialogsUtils.showOneButtonDialog(context, "v." + title, configJson, null, (dialog1, which1) -> {
                DialogsUtils.showTwoButtonDialog(context, "Need to copy text to clipboard?", null, "Yes", (dialog, which) -> {
                    ShareHelper.copyToClipboard(context, configJson);
                }, null, null);
            });

            return true;
        });
        // The observer uses the view lifecycle owner, so it is removed when the view is destroyed.
        // Null statuses are skipped.
        _viewModel.getLivePurchaseStatus().observe(getViewLifecycleOwner(), status -> {
            if (status == null) {
                return;
            }

            // For example, an all-time value of 5 and a current value of 4 give the title "Pro
            // Status: 5 ; 4". Locale.US keeps the digits ASCII.
            _proStatus.setTitle(String.format(Locale.US, "Pro Status: %d ; %d", status.getAnalyticsAllTime(), status.getAnalyticsCurrent()));
            _proStatus.setSummary(String.format(Locale.US, "Purchase State is: %d", status.getState()));


            // The analytics helper's service for argument 2 is cast to OneSignalService so its tag
            // values can be read.
            OneSignalService service = (OneSignalService) _viewModel.getAnalyticsHelper().getService(2);


            // The summary has two lines: the "p_id" tag value, then the stored purchase value from
            // CloudAppPreferences.
            _currentProductId.setSummary(String.format("%s\n%s", service.getTagValue("p_id"), CloudAppPreferences.INSTANCE.getOsmoPurchase()));

            String forceProStatus = service.getTagValue("force_pro_date");

            // Without the "force_pro_date" tag, the summary is left unchanged. A tag that
            // dateFromString cannot parse returns null and falls into the expired branch.
            if (forceProStatus != null) {
                Date targetDate = StringHelper.dateFromString(forceProStatus, "yyyy-MM-dd");
                Date now = new Date();

                // force pro is active while now is before the target date
                if (targetDate != null && now.getTime() < targetDate.getTime()) {
                    _disableProStatus.setSummary(
                            String.format("P.S. Force Pro from OneSignal activated: %s", forceProStatus)
                    );

                } else {
                    _disableProStatus.setSummary(
                            String.format("P.S. Expired Force Pro from OneSignal: %s", forceProStatus)
                    );
                }
            }


        });


        // Clearing purchase data is handed to the view model, and the toast confirms the action.
        _resetPurchasesData.setOnPreferenceClickListener(v -> {

            _viewModel.resetPurchasesData();

            Toast.makeText(getContext(), R.string.temporary_remote_purchases_data, Toast.LENGTH_LONG).show();

            return true;
        });


        _resetRateDialog.setOnPreferenceClickListener(preference -> {

            // Clearing the "don't show again" flag allows the rate dialog to appear again.
            AppPreferences.INSTANCE.setRateDntShowAgain(false);
            Toast.makeText(getContext(), R.string.rate_dialog_reseted, Toast.LENGTH_LONG).show();

            return true;
        });


        _testTrigger.setOnPreferenceClickListener(preference -> {
            // The int returned by testTrigger is appended to the localized label in the toast.
            int probability = OneSignalService.testTrigger();
            Toast.makeText(getContext(), ContextHelper.getString(R.string.test_trigger) + " " + probability, Toast.LENGTH_LONG).show();
            return true;
        });

        _startTrial.setOnPreferenceClickListener(v -> {

            // The trial activity is started through the ActivityTrial::createIntent factory and
            // the shared transition helper.
            ActivityUtils.startActivityWithTransition(this, ActivityTrial::createIntent);

            return true;
        });

        // The dialog lists every EAnalyticsPurchase value that anyFlag matches against the
        // all-time value, one per line as "state - name". The current value is found only among
        // those matches, so if it is not among them the "Current:" line is left out. If several
        // matches share the current state, the last one in enum order wins.
        _proStatus.setOnPreferenceClickListener(v -> {
            IPurchaseStatus status = _viewModel.getLivePurchaseStatus().getValue();

            if (status != null) {
                int flag = status.getAnalyticsAllTime();
                int currentState = status.getAnalyticsCurrent();

                StringBuilder text = new StringBuilder();
                text.append("All Statuses:").append(flag).append(System.lineSeparator());

                AnalyticsHelper.EAnalyticsPurchase currentEnum = null;

                for (AnalyticsHelper.EAnalyticsPurchase enu : AnalyticsHelper.EAnalyticsPurchase.values()) {
                    if (Functions.anyFlag(flag, enu.getAnalyticsState())) {
                        text.append(enu.getAnalyticsState()).append(" - ").append(enu.name()).append(System.lineSeparator());

                        if (enu.getAnalyticsState() == currentState) {
                            currentEnum = enu;
                        }
                    }
                }

                if (currentEnum != null) {
                    // Three line breaks separate the list from the "Current:" line.
                    text.append(System.lineSeparator())
                            .append(System.lineSeparator())
                            .append(System.lineSeparator())
                            .append("Current:").append(currentEnum.getAnalyticsState()).append(" - ").append(currentEnum.name());
                }

                DialogsUtils.showOneButtonDialog(getContext(), "Pro Status", text.toString(), ContextHelper.getString(R.string.ok), null);
            }

            return true;
        });

        // Referral data is cleared in the view model, and the toast confirms it.
        _resetBranchData.setOnPreferenceClickListener(v -> {

            _viewModel.clearReferralsData();

            Toast.makeText(getContext(), R.string.referrals_info_was_removed, Toast.LENGTH_LONG).show();

            return true;
        });

        _resetCloudSettings.setOnPreferenceClickListener(v -> {

            // resetConfig clears the remote config and offer data, as the toast text states.
            _viewModelRemoteConfig.resetConfig();

            Toast.makeText(getContext(), "Remote config and Offers info was reset", Toast.LENGTH_LONG).show();

            return true;
        });
        _addCustomMedia.setOnPreferenceClickListener(v -> {

            Intent intent = new Intent();
            intent.setType("*/*");
            String[] mimeTypes = {"image/jpeg", "video/mp4", "video/quicktime"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE);

            return true;
        });

        // These three switches work the same way: each shows its stored value and saves every
        // change. Only the first two show a toast, and only when they are switched on.
        _disableProStatus.setChecked(AppPreferences.INSTANCE.isProStatusDisabled());
        _disableProStatus.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            AppPreferences.INSTANCE.setProStatusDisabled(value);
            if (value) {
                Toast.makeText(getContext(), "Pro status is disabled", Toast.LENGTH_LONG).show();
            }
            return true;
        });

        _trialInMinutes.setChecked(AppPreferences.INSTANCE.isTrialInMinutes());
        _trialInMinutes.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            AppPreferences.INSTANCE.setTrialInMinutes(value);
            if (value) {
                Toast.makeText(getContext(), "Trial in Minutes enabled", Toast.LENGTH_LONG).show();
            }
            return true;
        });

        _showHiddenSettings.setChecked(AppPreferences.INSTANCE.isShowHiddenSettings());
        _showHiddenSettings.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            // The boolean is stored as 1 or 0, the same numbers the negative-value check in
            // onCreate leaves in place.
            AppPreferences.INSTANCE.setShowHiddenSettings(value ? 1 : 0);
            return true;
        });
    }

    /**
     * This request code identifies the media-picker result in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;


    /**
     * A single pick arrives in getData and a multiple pick in ClipData; getData is checked first.
     * Entries that cannot be converted are skipped. When the result is OK and the intent is not
     * null, the list is always passed to the view model, even if it is empty. Other request codes
     * go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<MediaObject> list = new ArrayList<>();

                    if (null != data.getData()) {
                        Uri uri = data.getData();

                        MediaObject mediaObject = uriToMediaObject(uri);

                        if (mediaObject != null) {
                            list.add(mediaObject);
                        }
                    } else {
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();
                            ArrayList<Uri> mArrayUri = new ArrayList<>();

                            // Each ClipData item holds one selected URI. Each one is converted
                            // separately, so one failed item does not drop the others.
                            for (int i = 0; i < clipData.getItemCount(); i++) {

                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                mArrayUri.add(uri);

                                MediaObject mediaObject = uriToMediaObject(uri);

                                if (mediaObject != null) {
                                    list.add(mediaObject);
                                }
                            }
                        }

                    }

                    Log.v("LOG_TAG", list.toString());

                    _viewModel.addCustomMedia(list);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The image tables are tried first, and the video tables only if no image path was found. An
     * exception thrown by the image lookup leaves the result null. An exception thrown by the
     * video lookup leaves the image result, whose path is null. Either way the exception is
     * logged.
     */
    private MediaObject uriToMediaObject(Uri uri) {
        MediaObject object = null;

        try {
            object = RealPathUtil.getRealImagePathFromURI_API19(ContextHelper.getApplication(), uri);

            if (object.path == null) {
                object = RealPathUtil.getRealVideoPathFromURI_API19(ContextHelper.getApplication(), uri);
            }
        } catch (Exception ex) {
            LogWriter.e(ex);
        }

        return object;
    }


    /**
     * Helpers that turn a content URI into a file path through MediaStore queries. The two API19
     * methods also fill MIME type, display name and date into a MediaObject.
     */
    public static class RealPathUtil {

        @SuppressLint("NewApi")
        public static MediaObject getRealImagePathFromURI_API19(Context context, Uri uri) {

            Log.e("uri", uri.getPath());

            MediaObject object = new MediaObject();

            if (DocumentsContract.isDocumentUri(context, uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);

                // Split at colon, use second item in the array
                Log.e("wholeID", wholeID);
                // An ID with no colon, or with more than one, gives a split length other than 2.
                // The object is then returned with none of its fields set.
                String[] splits = wholeID.split(":");
                if (splits.length == 2) {
                    String id = splits[1];

                    String[] column = {MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME};
                    String sel = MediaStore.Images.Media._ID + "=?";

                    Cursor cursor = context.getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    column, sel, new String[]{id}, null);

                    // The column indexes follow the order of the projection array, so reordering
                    // that array would change which field each value goes into.
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    int columnIndexDate = cursor.getColumnIndex(column[1]);
                    int columnIndexType = cursor.getColumnIndex(column[2]);
                    int columnIndexName = cursor.getColumnIndex(column[3]);

                    if (cursor.moveToFirst()) {
                        object.path = cursor.getString(columnIndex);
                        object.mimeType = cursor.getString(columnIndexType);
                        object.name = cursor.getString(columnIndexName);
                        // DATE_ADDED is stored in seconds and converted to milliseconds here; for
                        // example, 1000 seconds becomes 1,000,000 ms.
                        object.date = TimeUnit.MILLISECONDS.convert(cursor.getInt(columnIndexDate), TimeUnit.SECONDS);
                    }

                    cursor.close();

                    // The internal table is searched only when the external query found no row or
                    // a null DATA value.
                    if (object.path == null) {
                        cursor = context.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);

                        int columnIndex1 = cursor.getColumnIndex(column[0]);
                        int columnIndexDate1 = cursor.getColumnIndex(column[1]);

                        int columnIndexType1 = cursor.getColumnIndex(column[2]);
                        int columnIndexName1 = cursor.getColumnIndex(column[3]);


                        if (cursor.moveToFirst()) {
                            object.path = cursor.getString(columnIndex1);
                            object.mimeType = cursor.getString(columnIndexType1);
                            object.name = cursor.getString(columnIndexName1);
                            object.date = TimeUnit.MILLISECONDS.convert(cursor.getInt(columnIndexDate1), TimeUnit.SECONDS);
                        }

                        cursor.close();
                    }
                }
            } else {
                object.path = uri.getPath();
            }
            return object;
        }

        @SuppressLint("NewApi")
        public static MediaObject getRealVideoPathFromURI_API19(Context context, Uri uri) {

            Log.e("uri", uri.getPath());

            MediaObject object = new MediaObject();

            if (DocumentsContract.isDocumentUri(context, uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);

                // Split at colon, use second item in the array
                Log.e("wholeID", wholeID);
                String[] splits = wholeID.split(":");
                if (splits.length == 2) {
                    String id = splits[1];

                    // The projection order is the same as in the image lookup, so the index
                    // variables below line up with the same fields.
                    String[] column = {MediaStore.Video.Media.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME};
                    String sel = MediaStore.Video.Media._ID + "=?";

                    Cursor cursor = context.getContentResolver().
                            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    column, sel, new String[]{id}, null);

                    int columnIndex = cursor.getColumnIndex(column[0]);
                    int columnIndexDate = cursor.getColumnIndex(column[1]);

                    int columnIndexType = cursor.getColumnIndex(column[2]);
                    int columnIndexName = cursor.getColumnIndex(column[3]);

                    if (cursor.moveToFirst()) {
                        object.path = cursor.getString(columnIndex);
                        object.mimeType = cursor.getString(columnIndexType);
                        object.name = cursor.getString(columnIndexName);
                        // The conversion from seconds to milliseconds matches the image lookup, so
                        // dates from either table use the same unit.
                        object.date = TimeUnit.MILLISECONDS.convert(cursor.getInt(columnIndexDate), TimeUnit.SECONDS);
                    }

                    cursor.close();

                    // The internal video table is searched only when the external query gave no
                    // path.
                    if (object.path == null) {
                        cursor = context.getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);

                        int columnIndex1 = cursor.getColumnIndex(column[0]);
                        int columnIndexDate1 = cursor.getColumnIndex(column[1]);

                        int columnIndexType1 = cursor.getColumnIndex(column[2]);
                        int columnIndexName1 = cursor.getColumnIndex(column[3]);


                        if (cursor.moveToFirst()) {
                            object.path = cursor.getString(columnIndex1);
                            object.mimeType = cursor.getString(columnIndexType1);
                            object.name = cursor.getString(columnIndexName1);
                            object.date = TimeUnit.MILLISECONDS.convert(cursor.getInt(columnIndexDate1), TimeUnit.SECONDS);
                        }

                        cursor.close();
                    }
                }
            } else {
                object.path = uri.getPath();
            }
            return object;
        }

        @SuppressLint("NewApi")
        public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
            String[] proj = {MediaStore.Images.Media.DATA};
            String result = null;

            CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();

            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
                cursor.close();
            }
            return result;
        }

        /**
         * The resolver is queried directly for the DATA column of the given URI, and the column
         * value from the first row is returned.
         */
        public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().
                    query(contentUri, proj, null, null, null);
            int column_index
                    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            String result = cursor.getString(column_index);
            cursor.close();
            return result;
        }
    }
}
