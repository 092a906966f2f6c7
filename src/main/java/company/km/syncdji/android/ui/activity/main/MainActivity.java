/*
 * Runs the app's main screen: a tabbed host that swaps fragments by tag and hands the fragments'
 * callbacks on to other screens, dialogs or the shared ViewModelSync4Dji. onInitialize builds the
 * navigation drawer, then the view models, whose LiveData drive the drawer, the update blocks and
 * the trial, tutorial and promo screens. Launch and new intents go through parseIntent, which
 * either connects a USB accessory, opens a deep link or opens a tab. Deep links that arrive before
 * purchases and remote config are ready are held in a field while ActivityInitialization runs, and
 * onActivityResult replays them. Broadcast receivers are paired across onResumeContent/onPause and
 * onInitialize/onDestroy.
 */
package company.km.syncdji.android.ui.activity.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.billing.IPurchaseStatus;
import company.km.syncdji.android.billing.IViewModelProStatus;
import company.km.syncdji.android.billing.ViewModelProStatus;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.IPermissionService;
import company.km.syncdji.android.dji_service.OperationsManager;
import company.km.syncdji.android.dji_service.PermissionsUtil;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.blobs.BlobPanoramaModes;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.view_models.ViewModelStyles;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.help_classes.AppRater;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.DeviceUtils;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.help_classes.ETrialMode;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.help_classes.My;
import company.km.syncdji.android.help_classes.ObserverTwiceDelay;
import company.km.syncdji.android.help_classes.OneTimeLiveData;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.help_classes.TierStatus;
import company.km.syncdji.android.help_classes.ViewModelDeadline;
import company.km.syncdji.android.help_classes.deeplinks.DeepLinksBuilder;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.model.remote_config.Preferences;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.preference.CloudAppPreferences;
import company.km.syncdji.android.preference.settings.SettingsPreferences;
import company.km.syncdji.android.referrals.ViewModelReferrals;
import company.km.syncdji.android.referrals.objects.BranchDataPayload;
import company.km.syncdji.android.referrals.objects.ReferredUrlItem;
import company.km.syncdji.android.referrals.service.BranchProviderService;
import company.km.syncdji.android.remote_configs.ViewModelRemoteConfig;
import company.km.syncdji.android.ui.ViewUtils;
import company.km.syncdji.android.ui.activity.ActivityInitialization;
import company.km.syncdji.android.ui.activity.ActivityOnboard;
import company.km.syncdji.android.ui.activity.ActivityOnboardOsmo;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.ActivityUtils;
import company.km.syncdji.android.ui.activity.FragmentDjiDeleteFiles;
import company.km.syncdji.android.ui.activity.base.DjiActivityBase;
import company.km.syncdji.android.ui.activity.purchases.ActivityPurchases;
import company.km.syncdji.android.ui.activity.purchases.ActivityTrial;
import company.km.syncdji.android.ui.activity.referrals.ActivityReferralInvited;
import company.km.syncdji.android.ui.activity.referrals.ActivityReferrals;
import company.km.syncdji.android.ui.activity.settings.ActivityHiddenSettings;
import company.km.syncdji.android.ui.activity.settings.ActivitySync4DjiSettings;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions;
import company.km.syncdji.android.ui.controller.purchases.BillingUtil;
import company.km.syncdji.android.ui.dialogs.DialogUtilsReviewApp;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsQuickMenu;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsSystem;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.TabFragmentAdapterBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.TabFragmentAdapterMain;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiDevice;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiFilters;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiLibrary;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiMain;
import company.km.syncdji.android.ui.fragment.main.FragmentDjiTasks;
import company.km.syncdji.android.ui.fragment.preview.FragmentGalleryBase;
import company.km.syncdji.android.ui.fragment.referrals.DialogFragmentReferralInvited;
import company.km.syncdji.android.ui.fragment.referrals.DialogFragmentReferralRoot;
import company.km.syncdji.android.ui.fragment.settings.FragmentExportSettings;
import company.km.syncdji.android.ui.fragment.share_dialog.DialogFragmentShareProgress;
import company.km.syncdji.android.ui.fragment.styles.FragmentDjiStyleGrid;
import company.km.syncdji.android.ui.fragment.styles.IFragmentDjiStyleCallback;
import company.km.syncdji.android.ui.fragment.tutorial.FragmentTutorial;
import company.km.syncdji.android.ui.view.ViewControllerDevPass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MainActivity extends DjiActivityBase implements
        ControllerNavigation.IControllerNavigationCallback,
        FragmentDjiDevice.IFragmentDjiDeviceCallback,
        FragmentDjiLibrary.IFragmentDjiLibraryCallback,
        FragmentDjiMain.IFragmentMainCallback,
        FragmentDjiTasks.IFragmentDjiTasksCallback,
        FragmentExportSettings.IFragmentExportSettingsCallback,
        DialogFragmentReferralRoot.IDialogFragmentReferralRootCallback,
        FragmentDjiFilters.IFragmentDjiFilterCallback,
        FragmentExportSettings.IFragmentExportSettingsParentCallback,
        FragmentGalleryBase.IFragmentGalleryCallback,
        FragmentDjiDeleteFiles.IFragmentDJIDeleteFilesCallback,
        DialogFragmentShareProgress.IFragmentShareProgressParentCallback,
        BranchProviderService.IBranchParametersCallback, IFragmentDjiStyleCallback {

    /**
     * Request codes that let onActivityResult tell which started activity is returning: the
     * onboarding screen, or ActivityInitialization started for a single in-app deep link or for a
     * list of deep-link activities.
     */
    private static final int REQUEST_ONBOARDING = 1000;
    private static final int REQUEST_ONE_LINK = 1;
    private static final int REQUEST_TWO_LINK = 2;

    /**
     * Fragment tags passed to pushTab; onBackPressed and onCloseFragment compare a tab's getTag()
     * against these to decide what to do. The media-libraries tab is the root tab.
     */
    public static final String TAB_FRAGMENT_MEDIA_LIBRARIES = "TabMainMediaLibraries";
    public static final String TAB_FRAGMENT_EXPORT_SETTINGS = "TabExportSettings";
    public static final String TAB_FRAGMENT_TASKS           = "TabMainTasks";
    public static final String TAB_FRAGMENT_FILTER_SETTINGS = "TabFilterSettings";
    public static final String TAB_FRAGMENT_GALLERY         = "TabGallery";
    public static final String TAB_FRAGMENT_DELETE_FILES    = "TabDeleteFiles";
    public static final String TAB_FRAGMENT_SHARE_PROGRESS  = "TabShareProgress";
    public static final String TAB_FRAGMENT_TUTORIAL        = "TabTutorial";
    public static final String TAB_FRAGMENT_BLOB_STYLE_GRID = "TabBlobsStyleEditor";

    /**
     * Key under which a deep link's purchase arguments carry a promo code; openPurchases checks
     * it.
     */
    private static final String DEEPLINK_PROMOCODE = "PromoCode";

    /**
     * Created in prepareModels and scoped to this activity, so fragments reach the same instances
     * through the getViewModel... getters.
     */
    private ViewModelSync4Dji        _viewModel;
    private ViewModelDeadline        _viewModelDeadline;
    private IViewModelProStatus      _viewModelProStatus;
    private ViewModelReferrals       _viewModelReferrals;
    private ViewModelRemoteConfig    _viewModelRemoteConfig;
    private ControllerNavigation     _controllerNavigation;

    /**
     * Fed by the operations manager's process-action broadcast; registered in onResumeContent and
     * removed in onPause.
     */
    private BroadcastReceiver        _actionStartStatus;           // Removing, Adding ...
    private ImageBinder              _imageBinder;
    /**
     * Counts finished tasks and may prompt for a rating; registered and removed together with the
     * receiver above.
     */
    private BroadcastReceiver        _onTasksFinishedBroadcast;

    /**
     * Set once the tutorial has been started automatically, so later onboarding-config updates do
     * not start it again for this activity instance.
     */
    private boolean _withAutoOnboarding = false;

    //region Models
    private @Nullable List<Intent>       _deepLinkIntents;
    /**
     * Deep-link work held while ActivityInitialization runs: the single in-app argument bundle, or
     * the list of activity intents. Each is cleared when it is replayed.
     */
    private @Nullable Bundle             _deepLinkArgs;
    //endregion

    @Inject
    IPermissionService          PermissionService;

    @Inject
    BranchProviderService       BranchProviderService;

    @Inject
    IAnalyticsHelper            AnalyticsHelper;

    /**
     * Blocking panel shown by showForceUpdate; its button opens the store listing.
     */
    private View _forceUpdateView;
    /**
     * Used by onBackPressed so that the app exits only on a second back press within the delay
     * given here.
     */
    private final ObserverTwiceDelay _observerTwice = new ObserverTwiceDelay(3000);

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onInitialize(@Nullable Bundle savedInstanceState) {
        // The layout must be set before loadViews looks up the drawer and the update panel.
        setContentView(R.layout.main_activity);

        // Fills the @Inject fields; AnalyticsHelper is used on the next line, so injection has to
        // come first.
        ProgramController.getFullInitComponent().inject(this);

        AnalyticsHelper.sendBlockState(EUpdateBlockState.NORMAL);

        _imageBinder = new ImageBinder(this);

        // Each finished task bumps the stored count, and from the second one on every completion
        // asks AppRater whether to show a rating prompt. Example: first completion gives count 1
        // and no check; the second gives 2 and calls checkRateApp.
        _onTasksFinishedBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppPreferences.INSTANCE.increaseCompletedTasks();
                if (AppPreferences.INSTANCE.getCompletedTasks() > 1) { // count passed
                    new AppRater().checkRateApp(MainActivity.this, 1);
                }
            }
        };

        _actionStartStatus = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the "Action" extra yields 0, which matches neither mask in
                // onActionStarted, so no snackbar appears.
                onActionStarted(intent.getIntExtra("Action", 0));
            }
        };

        // loadViews must run before prepareModels: prepareModels binds method references such as
        // _controllerNavigation::setProStatus, and Java evaluates the receiver of such a reference
        // at once, so a null _controllerNavigation would throw there.
        loadViews();

        prepareModels();

        try {
            // Registration failure is swallowed, so the activity still starts. USB permission
            // results are then simply not received. From API 33 the receiver must say whether it
            // is exported (at targetSdk 34 it throws otherwise); the result comes from our own app.
            IntentFilter usbFilter = new IntentFilter("company.km.syncfordji.android.USB_PERMISSION");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(_usbReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(_usbReceiver, usbFilter);
        } catch (Exception ex) {

        }

        // Only on a fresh start: a recreated activity gets its tabs back from saved state, and the
        // launch intent has already been handled.
        if (savedInstanceState == null) {
            pushTab(TAB_FRAGMENT_MEDIA_LIBRARIES);

            // The short delay lets the tab push and observers settle before the intent may push
            // more tabs or start other activities.
            _viewModel.getHandler().postDelayed(() -> parseIntent(getIntent()), 100);
        }
    }

    //region BranchProviderService.IBranchParametersCallback
    @Override
    public void processPayloadData(BranchDataPayload payload) {
        // Branch payloads without a deep link are ignored; any other link takes the same path as a
        // link from an intent.
        String deeplink = payload.getDeeplink();
        if (!StringHelper.isEmpty(deeplink)) {
            openDeepLink(Uri.parse(deeplink));
        }
    }
    //endregion

    @Override
    protected void onStart() {
        super.onStart();

        // The callback is set before setup so that a payload found while parsing the launch intent
        // reaches processPayloadData.
        BranchProviderService.setDeeplinkCallback(this);
        BranchProviderService.setup(getIntent());
    }

    private void prepareModels() {
        _viewModelDeadline = ViewModelProviders.of(this).get(ViewModelDeadline.class);
        // A true deadline value blocks the app with the force-update panel; null or false does
        // nothing.
        _viewModelDeadline.getIsDeadline().observe(this, isDeadline -> {
            if (isDeadline != null && isDeadline) {
                showForceUpdate(EUpdateBlockState.DEADLINE);
            }
        });

        _viewModel = ViewModelProviders.of(this).get(ViewModelSync4Dji.class);

        Log.v("Sync4DJI", "PREPARE MODELS");

        setupReferralsViewModel();
        setupRemoteConfigViewModel();

        // Pro status drives the trial dialog and the drawer's pro and be-a-pro states.
        _viewModelProStatus = ViewModelProviders.of(this).get(ViewModelProStatus.class);
        _viewModelProStatus.getLiveTrialDialog().observe(this, this::onShowTrialDialog);
        _viewModelProStatus.getLiveProStatus().observe(this, _controllerNavigation::setProStatus);
        _viewModelProStatus.getLiveBeAProStatus().observe(this, _controllerNavigation::setBeAProStatus);
    }

    private void onActionStarted(Integer actionFlags) {
        if (actionFlags == null) {
            return;
        }

        // The delete mask is tested first, so flags matching both masks show only "deleted".
        // Example: flags 1 show the add-task message, 2 show "deleted", and 3 show "deleted".
        if (((actionFlags & 6) != 0)) {
            showSnackBar(ContextHelper.getString(R.string.deleted), Snackbar.LENGTH_SHORT);
        } else if (((actionFlags & 0x31) != 0)) {
            showSnackBar(ContextHelper.getString(R.string.add_new_task), Snackbar.LENGTH_SHORT);
        }
    }

    private void setupReferralsViewModel() {
        // The factory is built with a null argument; the resulting view model serves the drawer's
        // referral state and the referred-link screen.
        ViewModelReferrals.Factory factory = new ViewModelReferrals.Factory(null);
        _viewModelReferrals = ViewModelProviders.of(this, factory).get(ViewModelReferrals.class);

        // These observers can fire before the drawer exists, hence the null checks on
        // _controllerNavigation.
        _viewModelReferrals.getLiveActivationState().observe(this, isActive -> {
            if (isActive != null && _controllerNavigation != null) {
                _controllerNavigation.updateReferralsStatus(isActive);
            }
        });

        _viewModelReferrals.getLiveReferralInfo().observe(this, referralStatusInfo -> {
            if (_controllerNavigation != null) {
                _controllerNavigation.updateReferralsData(referralStatusInfo);
            }
        });

        // Each referred link opens the invited screen; the link value itself is not used by
        // startReferredScreen.
        _viewModelReferrals.getLiveReferredLink().observe(this, this::startReferredScreen);
    }

    private void setupRemoteConfigViewModel() {
        _viewModelRemoteConfig = ViewModelProviders.of(this).get(ViewModelRemoteConfig.class);
        // The current offer sets the tier shown in the drawer; null offers are skipped.
        _viewModelRemoteConfig.getLiveCurrentOffer().observe(this, config -> {
            if (config != null && _controllerNavigation != null) {
                _controllerNavigation.setTier(config);
            }
        });

        // Both update checks watch the same preferences; the soft alert is shown only when no
        // forced update applies, so the two never show together.
        _viewModelRemoteConfig.getLivePreferences().observe(this, this::checkSoftUpdate);
        _viewModelRemoteConfig.getLivePreferences().observe(this, this::checkForceUpdate);

        // The onboarding config decides whether the tutorial may start on its own; see
        // autoShowTutorial.
        _viewModelRemoteConfig.getLiveOnboardConfig().observe(this, this::autoShowTutorial);

        // Results of promo-code requests made in openPurchases arrive here.
        _viewModelRemoteConfig.getLivePromoTierStatus().observe(this, this::onReceivedTierStatus);

        _viewModelRemoteConfig.getLiveMenuAdsItems().observe(this, items -> _controllerNavigation.updateAds(items));
    }

    /**
     * Starts onboarding automatically only when the config allows it, the root tab is showing, it
     * has not been started by this instance, and the tutorial has never been shown. The onboarding
     * result is handled in onActivityResult.
     */
    private void autoShowTutorial(@Nullable Boolean data) {
        if (data == null || !data) {
            return;
        }

        Fragment tab = getCurrentTab();
        if (tab == null ||
            !TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab.getTag())) {
            return;
        }

        if (!_withAutoOnboarding && !AppPreferences.INSTANCE.isTutorialShowed()) {
            _viewModel.getHandler().postDelayed(() -> {
                _withAutoOnboarding = true;
                ActivityUtils.startActivityWithTransitionForResult(this, REQUEST_ONBOARDING,
                        context -> {
                    Intent intent = ActivityOnboard.createIntent(context);
                    // "Result" asks the onboarding screen to return a result for REQUEST_ONBOARDING,
                    // which onActivityResult checks against ActivityOnboard.RESULT_FINISHED.
                    intent.putExtra("Result", true);
                    return intent;
                });
            }, 20);
        }
    }

    /**
     * Shows the soft-update alert with the market version when the remote force-update version
     * sorts at or above the reference "403" and the soft-update version sorts below it, using the
     * version comparator from StringHelper.
     */
    private void checkSoftUpdate(@Nullable Preferences preferences) {
        if (preferences == null) {
            return;
        }

        String soft = preferences.getSoftUpdateVersion();
        String force = preferences.getForceUpdateVersion();
        String market = preferences.getMarketVersion();

        Comparator<String> comparator = StringHelper.getVersionComparator();
        int softResult = comparator.compare(soft, "403");
        int forceResult = comparator.compare(force, "403");

        // A result of 0 or more here means checkForceUpdate will not block, so only then is the
        // soft alert considered.
        if (forceResult >= 0) { // no forced update required
            if (softResult < 0) { // but a soft update is
                DialogsUtilsSystem.showSoftUpdateAlert(this, market);
            }
        }
    }

    /**
     * Reports the block reason to analytics, then shows the panel and the alert; the panel stays
     * visible, as nothing in this class hides it again.
     */
    private void showForceUpdate(EUpdateBlockState reason) {
        AnalyticsHelper.sendBlockState(reason);
        _forceUpdateView.setVisibility(View.VISIBLE);

        DialogsUtilsSystem.showForceUpdateAlert(this);
    }

    /**
     * Blocks the app when the remote force-update version sorts below "403" by the version
     * comparator; a null preferences object does nothing.
     */
    private void checkForceUpdate(@Nullable Preferences preferences) {
        if (preferences == null) {
            return;
        }

        String force = preferences.getForceUpdateVersion();

        Comparator<String> comparator = StringHelper.getVersionComparator();
        int forceResult = comparator.compare(force, "403");

        if (forceResult < 0) {
            showForceUpdate(EUpdateBlockState.FORCE_UPGRADE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance hands later intents (USB attach, push, deep link) to the same parser
        // as the launch intent.
        parseIntent(intent);
    }

    private void parseIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        // Checks run in order: a USB accessory intent wins, then a deep-link URI, and anything
        // else is treated as tab arguments.
        if (DeviceUtils.isUsbAccessory(intent)) {
            // Intent of Usb device is attached
            initDjiDevice();
        } else if (DeepLinksBuilder.isDeepLink(intent.getData())) {
            // This is PUSH
            // Purpose of this code to compute push notification delivery ...

            String tierId = intent.getStringExtra("TierId");

            if (tierId != null) {
                // The push delivery time is reported only when both TierId and a positive
                // TimeStamp are present.
                long ts = intent.getLongExtra("TimeStamp", -1);
                if (ts > 0) {
                    // The nanosecond difference is cut down to whole seconds. Example: a
                    // difference of 2,500,000,000 ns is reported as 2.
                    long sec = TimeUnit.SECONDS.convert(System.nanoTime() - ts, TimeUnit.NANOSECONDS);
                    AnalyticsHelper.sendTierNameFromPush(tierId, sec);
                }
            }

            openDeepLink(intent.getData());
        } else {
            // Intents that are neither USB nor deep links are handed to the base class to pick a
            // tab.
            openTabByArguments(intent);
        }
    }

    private void initDjiDevice() {
        // Connecting is attempted only once the SDK registration permissions are held; otherwise
        // nothing happens here, and the USB permission receiver or the onboarding permission
        // request may connect later.
        if (PermissionsUtil.hasRegistrationSdkPermissions(this)) {
            ViewModelSync4Dji model = getViewModel();
            if (model != null) {
                model.tryConnect();
            }
        }
    }

    private void openDeepLink(Uri data) {
        // Links the deep-link builder does not recognise are shown in the in-app browser.
        if (!DeepLinksBuilder.isDeepLink(data)) {
            startActivity(ActivitySimpleBrowser.createIntent(this, data.toString()));
            return;
        }

        // A recognised link can expand into several intents; an empty result or a first intent
        // without a component stops here.
        List<Intent> intents = DeepLinksBuilder.parseUri(this, data);

        if (Functions.isEmpty(intents)) {
            return;
        }

        Intent intent = intents.get(0);

        ComponentName component = intent.getComponent();

        if (component == null) {
            return;
        }

        // A single intent aimed at this activity is handled in place through its extras ("Action"
        // plus an "Arguments" bundle) instead of being started.
        if (intents.size() == 1 && component.getClassName().equals(MainActivity.class.getName())) {
            // Use special schema to navigate inside this activity
            Bundle args = intent.getExtras();

            if (args == null) {
                return;
            }

            // Before purchases and remote config are ready, the arguments are stored and
            // ActivityInitialization is started; onActivityResult replays them when it returns.
            if (isAppInitialized()) {
                openDeepLinkFragment(args);
            } else {
                _deepLinkArgs = args;
                startLinkProcessing(REQUEST_ONE_LINK);
            }
        } else {
            // Same deferral for links that start other activities; the intent list is kept until
            // ActivityInitialization returns.
            if (isAppInitialized()) { // this allow activities by deeplink
                openDeepLinkActivities(intents);
            } else {
                _deepLinkIntents = intents;
                startLinkProcessing(REQUEST_TWO_LINK);
            }
        }
    }

    /**
     * Posted to the view model's handler so the activity start runs in a later message, not inside
     * the caller.
     */
    private void startLinkProcessing(int requestCode) {
        _viewModel.getHandler().post(() -> ActivityUtils.startActivityWithTransitionForResult(this, requestCode,
                activity -> new Intent(activity, ActivityInitialization.class)));
    }

    /**
     * Both the purchase status and the remote config must be ready before deep-link actions can
     * run, since those actions read them.
     */
    private boolean isAppInitialized() {
        return isInitializedPurchases() && isInitializedRemoteConfig();
    }

    private boolean isInitializedPurchases() {
        return _viewModelProStatus.isInitialized();
    }

    private boolean isInitializedRemoteConfig() {
        // Remote config counts as ready only when its manager state is ACTUAL; a null view model
        // counts as not ready.
        return _viewModelRemoteConfig != null && _viewModelRemoteConfig.getLiveManagerState().getValue() == EManagerState.ACTUAL;
    }

    private void openDeepLinkFragment(@NonNull Bundle args) {
        // The pending field is cleared before the post, so a replay from onActivityResult finds it
        // null next time and shows the error snackbar.
        _deepLinkArgs = null;
        _viewModel.getHandler().post(() -> {
            int param = args.getInt("Action");
            // The nested "Arguments" bundle is copied, so removing "Source" below does not change
            // the incoming extras.
            Bundle actionArgs = new Bundle(args.getBundle("Arguments"));

            switch (param) {
                case 3: // tutorial
                    showTutorial(FragmentTutorial.ETutorialSource.Deeplink);
                    break;
                case 1: { // purchases
                    // "Source" is an ordinal of DialogsUtilsPurchases.ESource; it is removed from
                    // the arguments before they are passed on, and out-of-range values skip
                    // opening purchases.
                    int source = actionArgs.getInt("Source");

                    actionArgs.remove("Source");
                    if (isPurchaseSource(source)) {
                        openPurchases(actionArgs, DialogsUtilsPurchases.ESource.values()[source]);
                    }
                } break;
                case 9: { // free trial
                    // The trial is offered only to users who are not pro, not in a trial and not
                    // past one, and only if the config has a trial period above 0; a null status
                    // or config does nothing.
                    IPurchaseStatus status = _viewModelProStatus.getLiveProStatus().getValue();
                    if (status != null) {
                        if (status.isPro() || status.isTrial() || status.isTrialExpired()) {
                            break;
                        }
                        // offer the trial only if a trial period is configured
                        IRemoteConfig config = _viewModelRemoteConfig.getConfig();

                        if (config != null && config.getTrialPeriod() != null)
                        {
                            if (config.getTrialPeriod() > 0) {
                                onShowTrialDialog(true);
                            }
                        }
                    }
                } break;
                case 6: { // free features
                    // Non-pro users get the trial dialog when a trial can still start, and
                    // otherwise the purchase screen.
                    IPurchaseStatus status = _viewModelProStatus.getLiveProStatus().getValue();
                    if (status != null && !status.isPro()) {
                        IRemoteConfig config = _viewModelRemoteConfig.getConfig();
                        ETrialMode mode = ETrialMode.BY_INVOKE;
                        Integer trialPeriod = 0;
                        if (config != null) {
                            mode = config.getTrialMode();
                            if (config.getTrialPeriod() != null) {
                                trialPeriod = config.getTrialPeriod();
                            }
                        }

                        // Example: with no config, mode stays BY_INVOKE and the period stays 0, so
                        // the user is sent to purchases; with a positive period and another mode,
                        // a user never on trial gets the trial dialog.
                        boolean cantUseTrial = status.isTrial() || status.isTrialExpired() || mode == ETrialMode.BY_INVOKE || trialPeriod == 0;
                        if (cantUseTrial) {
                            int source = actionArgs.getInt("Source");

                            actionArgs.remove("Source");
                            if (isPurchaseSource(source)) {
                                openPurchases(actionArgs, DialogsUtilsPurchases.ESource.values()[source]);
                            }
                            break;
                        } else {
                            onShowTrialDialog(true);
                        }
                    }
                }
                    break;
                // Rating prompt and store actions need no arguments; action codes not listed here
                // are ignored.
                case 4: // rate and review
                    promptDeeplinkReview();
                    break;
                case 8: // app store
                    My.Application.openAppOnGooglePlay(this);
                    AnalyticsHelper.sendRate(256);
                    break;
                case 2: // get discount
                    openReferrals(actionArgs);
                    break;
            }
        });
    }

    /**
     * Guards the ESource.values()[source] lookup: negative values or values at or past the enum's
     * size are rejected instead of throwing.
     */
    private static boolean isPurchaseSource(int source) {
        return source >= 0 && source < DialogsUtilsPurchases.ESource.values().length;
    }

    private void openDeepLinkActivities(@NonNull List<Intent> intents) {
        // The pending list is cleared first, as with _deepLinkArgs, so each stored list is
        // replayed at most once.
        _deepLinkIntents = null;

        _viewModel.getHandler().post(() -> {
            // One intent starts with the app's transition; several are started together via
            // ContextCompat.startActivities, which builds them as a back stack with the last
            // intent on top.
            if (intents.size() == 1) {
                ActivityUtils.startActivityWithTransition(this, intents.get(0));
            } else {
                Intent[] intentArray = new Intent[intents.size()];
                intents.toArray(intentArray);

                ContextCompat.startActivities(this, intentArray, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stored deep-link work is replayed only when ActivityInitialization returns result code
        // 0; any other code, or no stored work, shows a generic error snackbar.
        if (REQUEST_ONE_LINK == requestCode) {
            if (_deepLinkArgs == null) {
                showSnackBar(R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
            } else {
                if (resultCode == 0) {
                    openDeepLinkFragment(_deepLinkArgs);
                } else {
                    showSnackBar(R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
                }
            }
        } else if (REQUEST_TWO_LINK == requestCode) {
            if (_deepLinkIntents == null) {
                showSnackBar(R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
            } else {
                if (resultCode == 0) {
                    openDeepLinkActivities(_deepLinkIntents);
                } else {
                    showSnackBar(R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
                }
            }
        } else if (REQUEST_ONBOARDING == requestCode &&
                   ActivityOnboard.RESULT_FINISHED == resultCode &&
                   My.Device.isAmazon()) {
            // special activity for Amazon device

            MainActivity activity = this;

            // After onboarding finishes on Amazon devices, the SDK registration permissions are
            // requested after a short delay. The runnable first checks that the activity is still
            // alive, and errors are logged instead of thrown.
            _viewModel.getHandler().postDelayed(() -> {
                try {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // Runtime permission requests apply only from Android M on; older versions
                    // skip this.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionsUtil.hasRegistrationSdkPermissions(activity)) {
                            PermissionsUtil.requestPermissions(activity);
                        }
                    }
                }
                catch (Exception ex) {
                    LogWriter.e(ex);
                }
            }, 20);
        } else if (REQUEST_ONBOARDING == requestCode &&
                ActivityOnboard.RESULT_FINISHED == resultCode &&
                My.Device.isAmazonMarket(this)) {
            // special activity for Amazon device

            MainActivity activity = this;

            // Same permission request for the Amazon store build, reached only when the device
            // check above is false.
            _viewModel.getHandler().postDelayed(() -> {
                try {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionsUtil.hasRegistrationSdkPermissions(activity)) {
                            PermissionsUtil.requestPermissions(activity);
                        }
                    }
                }
                catch (Exception ex) {
                    LogWriter.e(ex);
                }
            }, 20);
        }
    }

    //region ControlFactory, BB Callback methodes
    @Override
    public ViewModelSync4Dji getViewModel() {
        return _viewModel;
    }

    @Override
    public ViewModelReferrals getViewModelReferrals() {
        return _viewModelReferrals;
    }

    @Override
    public ViewModelRemoteConfig getViewModelRemoteConfig() {
        return _viewModelRemoteConfig;
    }

    @Override
    public void openNavigationMenu() {
        _controllerNavigation.open();
        // Opening the menu counts any advertised menu item as seen.
        _viewModelRemoteConfig.markAdAsViewed(); // as viewed
    }

    @Override
    public void allowNavigationMenu(boolean isAllow) {
        // Fragments may call this before the drawer exists, so the null check keeps it harmless
        // then.
        if (_controllerNavigation != null) {
            _controllerNavigation.setEnabled(isAllow);
        }
    }

    @Override
    public ImageBinder getImageBinder() {
        return _imageBinder;
    }

    @Override
    public void openUrl(String url) {
        // Malformed URLs, or errors while opening, are dropped without any message to the user.
        try {
            Uri uri = Uri.parse(url);
            openDeepLink(uri);
        } catch (Exception ex) {
            // Ignore something went wrong
        }
    }

    @Override
    public void openAds(String deepLink) {
        // Ad links take the same path as other URLs, and each opening is counted in analytics.
        openUrl(deepLink);
        AnalyticsHelper.triggerAdsPreview().add();
    }
    //endregion

    //region Creation initialization
    private void loadViews() {
        // The update panel is looked up once and kept for showForceUpdate.
        _forceUpdateView = findViewById(R.id.pnlDeadlineUpdate);

        _forceUpdateView.findViewById(R.id.btnForceUpdate).setOnClickListener((View v) -> onForceUpdateClicked(v));

        // Load slide menu
        View mainView = findViewById(R.id.drawerLayout);
        // The drawer controller gets this activity as its callback for menu actions and open/close
        // events.
        _controllerNavigation = new ControllerNavigation(mainView, this);
    }

    private void onForceUpdateClicked(View v) {
        startActivity(ActivityUtils.intentPlayMarket(this));
    }

    @Override
    protected boolean withCustomBackground() {
        return true;
    }

    //endregion

    //region onResume|onPause
    @Override
    protected void onResumeContent() {
        super.onResumeContent();

        // Registered on resume and removed in onPause, so action snackbars appear only while the
        // screen is in front.
        LocalBroadcastManager.getInstance(ContextHelper.getApplication()).registerReceiver(
                _actionStartStatus,
                new IntentFilter(OperationsManager.BROADCAST_PROCESS_ACTION)
        );

        subscribeTasksFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must mirror onResumeContent: both receivers registered there are removed here.
        LocalBroadcastManager.getInstance(ContextHelper.getApplication()).unregisterReceiver(_actionStartStatus);
        unsubscribeTasksFinish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering throws if the earlier registration failed; that exception is swallowed so
        // onDestroy still completes.
        try {
            // Balances the registration in onCreate, which may have failed.
            unregisterReceiver(_usbReceiver);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    private void unsubscribeTasksFinish() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_onTasksFinishedBroadcast);
    }

    private void subscribeTasksFinish() {
        LocalBroadcastManager.getInstance(this).registerReceiver(_onTasksFinishedBroadcast, new IntentFilter(OperationsManager.BROADCAST_COMPLETE_ACTION));
    }
    //endregion

    //region Fragment creation
    @Override
    protected TabFragmentAdapterBase createTabAdapter() {
        // Supplies the adapter that creates the fragment for each TAB_FRAGMENT tag.
        return new TabFragmentAdapterMain(getSupportFragmentManager());
    }
    //endregion

    //region Activities and fragments
    @Override
    public void openSettings() {
        ActivityUtils.startActivityWithTransition(this, ActivitySync4DjiSettings::openIntent);
    }

    @Override
    public void openPurchases(DialogsUtilsPurchases.ESource source) {
        openPurchases(null, source);
    }

    private void openPurchases(Bundle args, DialogsUtilsPurchases.ESource source) {
        // The purchase screen opens only if ViewUtils allows it for the current pro status and
        // remote-config state.
        if (ViewUtils.tryOpenPurchaseScreen(this, _viewModelProStatus, _viewModelRemoteConfig.isInitialized())) {
            if (args != null) {
                // A promo code turns the call into a remote-config request; the reply comes back
                // through getLivePromoTierStatus to onReceivedTierStatus, and the purchase screen
                // is not started here.
                String promoCode = args.getString(DEEPLINK_PROMOCODE, null);
                if (promoCode != null) {
                    _viewModelRemoteConfig.getPromoTierStatus(promoCode, args);
                    return;
                }
            }

            ActivityUtils.startActivityWithTransition(this, ActivityPurchases.createIntent(this, args, source));
        }
    }

    private void onReceivedTierStatus(TierStatus tierStatus) {
        // Lets BillingUtil act on the promo-code result.
        BillingUtil.promoStatus(this, tierStatus);
    }

    /**
     * Builds the purchase arguments used by getDiscount: the tier id, a link and a generation
     * number.
     */
    private Bundle createPurchasesBundle(String tierId, String url, int maxGeneration) {
        Bundle bundle = new Bundle();

        bundle.putString("TierId", tierId);
        bundle.putString("Link", url);
        bundle.putInt("Generation", maxGeneration);

        return bundle;
    }

    /**
     * Tablets get a non-cancelable dialog fragment; phones get a full activity.
     */
    public void openReferredScreen() {
        if (My.Device.isTablet(this)) {
            DialogFragmentReferralInvited dialog = new DialogFragmentReferralInvited();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "DialogFragmentReferralInvited");
        } else {
            ActivityUtils.startActivityWithTransition(this, ActivityReferralInvited::createIntent);
        }
    }
    //endregion

    //region IControllerNavigationCallback
    @Override
    public void openSupport() {
        ActivityUtils.startActivityWithTransition(this, ActivitySync4DjiSettings::newSupportSettingsIntent);
    }

    @Override
    public void onHeaderMultiClickComplete() {
        // Inflates the developer pass view and shows it in the menu dialog; the controller's
        // callbacks open hidden settings or close that dialog.
        View devView = LayoutInflater.from(this).inflate(R.layout.view_dev_pass, null);
        new ViewControllerDevPass(devView, new ViewControllerDevPass.IControllerDevPass() {
            @Override
            public void onAdminPanelAccess(String password) {
                if (!TextUtils.isEmpty("0808") &&
                        password.equals("0808")) {
                    openHiddenSettings();
                }
                onAdminPanelDenied();
            }

            @Override
            public Window getWindow() {
                return getActiveMenuDialog().getWindow();
            }

            @Override
            public void onAdminPanelDenied() {
                cancelMenuDialog();
            }
        });

        showMenuDialog(devView);
    }

    @Override
    public void openHiddenSettings() {
        // The drawer is closed before the hidden settings screen starts.
        _controllerNavigation.close();
        startActivity(new Intent(this, ActivityHiddenSettings.class));
    }

    @Override
    public void openReferrals() {
        openReferrals(null);
    }

    /**
     * Tablets get a non-cancelable dialog with the given arguments, which may be null; phones get
     * the referrals activity.
     */
    private void openReferrals(@Nullable Bundle args) {
        if (My.Device.isTablet(this)) {
            DialogFragmentReferralRoot dialog = new DialogFragmentReferralRoot();
            dialog.setCancelable(false);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "DialogFragmentReferrals");
        } else {
            ActivityUtils.startActivityWithTransition(this, ActivityReferrals.createIntent(this, args));
        }
    }

    @Override
    public void getDiscount(String tierId) {
        // Opens purchases for the given tier with an empty link and generation 0, tagged as a
        // referral source.
        openPurchases(createPurchasesBundle(tierId, "", 0), DialogsUtilsPurchases.ESource.REFERRAL);
    }
    //endregion

    //region IFragmentDJIActionsCallback
    @Override
    public void removeRejected() {
        // Fires once with the number of removed rejected items; null or 0 shows the
        // nothing-to-delete message.
        _viewModel.removeRejected().observeOnce(this, count -> {
            if (count != null && count > 0) {
                showSnackBar(String.format(ContextHelper.getString(R.string.delete_rejected_result), count), 2000);
            } else {
                showSnackBar(ContextHelper.getString(R.string.nothig_to_delete), 2000);
            }
        });

        AnalyticsHelper.triggerDeleteRejected().add();
    }

    @Override
    public void downloadPicked() {
        // Count meanings: positive is the number of files queued, negative means no device is
        // connected, and 0 means all picked files are already downloaded; null shows nothing.
        _viewModel.downloadPicked().observeOnce(this, count -> {
            if (count == null) {
                return;
            }

            if (count > 0) {
                showSnackBar(String.format(ContextHelper.getString(R.string.files_add_to_tasks), count), 2000);
            } else if (count < 0) {
                showSnackBar(ContextHelper.getString(R.string.connect_device_first), 2000);
            } else {
                showSnackBar(ContextHelper.getString(R.string.all_picked_downloaded), 2000);
            }
        });

        AnalyticsHelper.triggerDownloadPicked().add();
    }

    private void promptDeeplinkReview() {
        DialogUtilsReviewApp.promptReview(this, getViewModelRemoteConfig().getReviewPromptTypes(), 256);
    }

    @Override
    public void showAskForFeature(int feature) {
        // The quick menu asks about the feature, and its callback leads to the review prompt with
        // the review types from remote config.
        DialogsUtilsQuickMenu menu = new DialogsUtilsQuickMenu(AnalyticsHelper);
        menu.askCount(this, feature, vt -> DialogUtilsReviewApp.promptReview(this, getViewModelRemoteConfig().getReviewPromptTypes(), 16));
    }

    @Override
    public void onBackPressed() {
        // Tabs other than the root get the first chance to handle back and are popped if they
        // don't. On the root tab, an unhandled back closes an open drawer first, and otherwise
        // needs a second press within the delay to leave.
        FragmentTabsBase tab = getCurrentTab();
        boolean handled;
        if (tab != null) {
            if (!TAB_FRAGMENT_MEDIA_LIBRARIES.equals(tab.getTag())) {
                if (!tab.onBackPressed()) {
                    popTab(null);
                }
                return;
            }
            handled = tab.onBackPressed();
        } else {
            handled = false;
        }

        if (!handled) {
            if (_controllerNavigation.isSlideMenuOpen()) {
                _controllerNavigation.close();
                return;
            }

            // exit only on a second press within the delay
            if (_observerTwice.isCanExecute()) {
                // Reached only on the second press inside the window; the first press shows the
                // toast.
                super.onBackPressed();
            } else {
                Toast.makeText(this, ContextHelper.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void openTasks() {
        pushTab(TAB_FRAGMENT_TASKS);
    }

    @Override
    public boolean shareItems(ViewControllerBottomActions.EAction action, List<IMediaBlob> items) {
        // When the export settings screen is needed, the action ordinal and export parameters go
        // to it; if fillExportParams fails, nothing opens.
        if (_viewModel.needShowExportSettings()) {
            Bundle args = new Bundle();
            args.putInt("Action", action.ordinal());

            if (getViewModel().fillExportParams(args, items)) {
                pushTab(TAB_FRAGMENT_EXPORT_SETTINGS, args, TabFragmentAdapterBase.MODE_PUSH);
            }

        } else {
            // Otherwise the export runs at once, and a result with a group id opens the
            // share-progress tab; a null LiveData or result does nothing.
            OneTimeLiveData<ProcessResult> result = FragmentExportSettings.exportWithAction(items, action, getViewModel());
            if (result != null) {
                result.observeOnce(this, processResult -> {
                    if (processResult != null) {
                        processShare(processResult.getGroupId());
                    }
                });
            }
        }

        // Both paths return false.
        return false;
    }

    @Override
    public void processPano(IMediaBlob blob) {
        // Only panorama modes that allow a 3D preview go further; a remote blob asks the user to
        // download it first, and a local blob takes no action here.
        if (BlobPanoramaModes.allow3DPreview(blob.getTypeInfo().getPanoramaMode())) {
            if (!blob.isLocal()) {
                DialogsUtilsSystem.askDownloadPanorama(this, (DialogInterface dialog, int which) ->
                getViewModel().processAction(Functions.toArrayList(blob), 1, null));
            }
        } else {
            DialogsUtilsSystem.showUnsupport3DPreview(this);
        }
    }

    @Override
    public void showFilters(int source) {
        // The filters tab learns which storage location it filters through "StorageLocation".
        Bundle args = new Bundle();

        args.putInt("StorageLocation", source);

        pushTab(TAB_FRAGMENT_FILTER_SETTINGS, args);
    }

    private void processShare(String groupId) {
        // A null group id means nothing to track, so no progress tab opens.
        if (groupId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("GroupId", groupId);

            pushTab(TAB_FRAGMENT_SHARE_PROGRESS, bundle);
        }
    }

    @Override
    public boolean showGalleryForItem(int source, String itemId) {
        // The gallery opens on the given item id in the given storage; the method always returns
        // false.
        Bundle bundle = new Bundle();
        bundle.putString("Id", itemId);
        bundle.putInt("StorageLocation", source);

        pushTab(TAB_FRAGMENT_GALLERY, bundle);

        return false;
    }

    @Override
    public void showTutorial(FragmentTutorial.ETutorialSource source) {
        // Remote config decides whether the tutorial may be shown; if it may not, nothing happens.
        if (_viewModelRemoteConfig.canShowTutorial()) {
            Bundle args = FragmentTutorial.createBundle(source);
            pushTab(TAB_FRAGMENT_TUTORIAL, args);
        }
    }

    @Override
    public boolean showRemoveFiles(int source, List<IMediaBlob> items) {
        // When actions need no approval, the files are removed at once and true is returned;
        // otherwise the ids go to the delete-confirmation tab and false is returned.
        if (!SettingsPreferences.INSTANCE.getApproveActions()) {
            showSnackBar(ContextHelper.getString(R.string.deleted_snack), 2000);
            getViewModel().removeBlobs(source, items);
            return true;
        }

        Bundle args = new Bundle();

        args.putInt("StorageLocation", source);
        args.putStringArrayList("Items", Functions.map(items, IMediaBlob::getId));

        pushTab(TAB_FRAGMENT_DELETE_FILES, args);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for PermissionsUtil.REQUEST_CODE go to the permission service; other codes
        // reach the base class only.
        if (requestCode == PermissionsUtil.REQUEST_CODE) {
            PermissionService.permissionsResult(this, permissions, grantResults);
        }
    }
    //endregion

    //region Filters callback
    @Override
    public void onCloseFragment(@NonNull FragmentTabsBase fragment, @Nullable Bundle args) {
        // Fragments may call this from other threads, so all tab changes run on the UI thread.
        // Each branch that returns keeps the closing tab from being popped at the end.
        runOnUiThread(() -> {

            // The root tab is never popped from here.
            if (TAB_FRAGMENT_MEDIA_LIBRARIES.equals(fragment.getTag())) {
                return;
            } else if (TAB_FRAGMENT_EXPORT_SETTINGS.equals(fragment.getTag())) {
                // An export that produced a group id replaces its own tab with the share-progress
                // tab, reusing the same arguments.
                if (args != null) {
                    String result = args.getString("GroupId", null);
                    if (result != null) {
                        pushTab(TAB_FRAGMENT_SHARE_PROGRESS, args, TabFragmentAdapterBase.MODE_REPLACE);
                        return;
                    }
                }
            } else if (TAB_FRAGMENT_FILTER_SETTINGS.equals(fragment.getTag())) {
                // A missing "Result" counts as APPLY; any code other than CANCEL shows a snackbar
                // chosen by "Count" (above 0 means filters applied, otherwise all files shown).
                String code = args.getString("Result", FragmentDjiFilters.ECloseCode.APPLY.toString());
                FragmentDjiFilters.ECloseCode result = FragmentDjiFilters.ECloseCode.valueOf(code);

                if (result != FragmentDjiFilters.ECloseCode.CANCEL) {
                    int files = args.getInt("Count");
                    String displayString = getString(files > 0 ? R.string.filters_applied : R.string.all_files_shown);
                    showSnackBar(displayString, Snackbar.LENGTH_SHORT);
                }
            } else if (TAB_FRAGMENT_GALLERY.equals(fragment.getTag())) {
                if (args != null) {
                    // Gallery and style-grid tabs that return arguments go back to the root tab
                    // with them, so the library can act on the result.
                    pushTab(TAB_FRAGMENT_MEDIA_LIBRARIES, args, TabFragmentAdapterBase.MODE_BACK_TO);
                    return;
                }
            } else if (TAB_FRAGMENT_BLOB_STYLE_GRID.equals(fragment.getTag())) {
                if (args != null) {
                    pushTab(TAB_FRAGMENT_MEDIA_LIBRARIES, args, TabFragmentAdapterBase.MODE_BACK_TO);
                    return;
                }
            }

            // Any other close, or one without usable arguments, pops the closing tab.
            popTab();
        });
    }
    //endregion

    //region IFragmentDjiStyleCallback
    @Override
    public ViewModelStyles createStyleViewModel(Fragment owner) {
        ViewModelSync4Dji main = getViewModel();
        // The factory hands the style model the main view model and the current selection, plus
        // whether the owner is the style grid.
        ViewModelStyles.Factory factory = new ViewModelStyles.Factory(main, main.getSelectedBlobs(), owner instanceof FragmentDjiStyleGrid);

        // Scoped to the owner fragment, so each fragment keeps its own ViewModelStyles instance.
        return ViewModelProviders.of(owner, factory).get(ViewModelStyles.class);
    }

    @Override
    public void openStyles() {
        ViewModelSync4Dji viewModel = getViewModel();
        if (viewModel == null) {
            return;
        }

        // At least one item must be selected, and at least one of them a non-RAW picture, before
        // the style grid opens with the selection count.
        ArrayList<IMediaBlob> items = viewModel.getSelectedBlobs();
        if (Functions.isEmpty(items)) {
            showSnackBar(ContextHelper.getString(R.string.select_one_item), Snackbar.LENGTH_SHORT);
            return;
        }

        IMediaBlob first = Functions.find(items, (IMediaBlob item) -> item.isPicture() && !item.isRAW());
        if (first != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("Count", items.size());

            pushTab(TAB_FRAGMENT_BLOB_STYLE_GRID, bundle); // open fragment
        } else {
            showSnackBar(ContextHelper.getString(R.string.style_multi_edit_note), Snackbar.LENGTH_SHORT);
        }
    }
    //endregion

    @Override
    public void onNavigationOpened() {
        // Opening the drawer clears any stored reasons for the menu badge.
        AppPreferences preferences = AppPreferences.INSTANCE;
        if (preferences.isMainMenuNeedShowBadge()) {
            preferences.resetMainMenuBadgeReasons();
        }
    }

    @Override
    public void onNavigationClosed() {

    }

    private void onShowTrialDialog(@Nullable Boolean showDialogIfNeed) {
        // Null or false means no trial dialog.
        if (showDialogIfNeed == null || !showDialogIfNeed) {
            return;
        }
        CloudAppPreferences preferences = CloudAppPreferences.INSTANCE;
        // The stored flag is turned off before the trial screen starts, so later triggers do not
        // open it again while it stays off.
        if (preferences.withTrialDialog()) {
            CloudAppPreferences.INSTANCE.softDisableTrialDialog();
            ActivityUtils.startActivityWithTransition(this, ActivityTrial.createIntent(this));
        }
    }

    @Override
    public void openOsmoScreen() {
        // Counts menu visits to the Osmo screen, then opens it with the Osmo Pocket model ordinal
        // under "Type".
        AppPreferences.INSTANCE.increaseOsmoScreenFromMenu();

        Intent intent = ActivityOnboardOsmo.createIntent(this);
        intent.putExtra("Type", DeviceUtils.EDeviceModelType.OSMO_POCKET.ordinal());
        ActivityUtils.startActivityWithTransition(this, intent);
    }

    private void startReferredScreen(ReferredUrlItem url) {
        openReferredScreen();
    }

    /**
     * Handles the USB permission result on the action name registered in onInitialize.
     */
    private final BroadcastReceiver _usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("company.km.syncfordji.android.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    // With permission granted and an accessory present, the shared view model
                    // tries to connect; a grant without an accessory is ignored.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (accessory == null) {
                            return;
                        }

                        ViewModelSync4Dji viewModel = getViewModel();
                        if (viewModel != null) {
                            viewModel.tryConnect();
                        }
                    } else {
                        // A denied request is only logged; the accessory may be null in the
                        // message.
                        LogWriter.d("permission denied for accessory " + accessory);
                    }
                }
            }
        }
    };
}
