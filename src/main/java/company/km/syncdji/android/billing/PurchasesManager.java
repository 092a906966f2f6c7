/*
 * Keeps the app's purchase status. It picks a Google or Amazon store module, loads the persisted
 * purchase state, trial range and stored Osmo purchase into a LiveData status, and rebuilds that
 * status when the store reports active or past purchases, when a trial starts, or when a OneSignal
 * tag or the remote config device list sets or clears the 0x200 flag. Every write of the persisted
 * purchase state runs on one single-thread scheduled executor, so these updates happen in order.
 * Each new status is posted to _livePurchasesState and sent to the analytics helper. A purchase
 * flow stores its PurchaseDetails before the store is called, so that updateFlowStatus can report
 * the result.
 */
package company.km.syncdji.android.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.instacart.library.truetime.TrueTime;
import com.onesignal.OneSignal;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.IPermissionService;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.DateTimeHelper;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;
import company.km.syncdji.android.help_classes.My;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.onesignal.OneSignalService;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.preference.CloudAppPreferences;
import company.km.syncdji.android.preference.TrialRange;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.remote_configs.IRemoteConfigManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Registered as the market module's listener, so the store's purchase callbacks
 * (onReceivePurchasesActive, onReceivePurchasesHistory, updateFlowStatus) arrive here.
 */
public class PurchasesManager implements IPurchasesManager, IPurchaseModuleListener {
    private final IAnalyticsHelper _analyticsHelper;
    private final ProgramController _context;
    /**
     * A single thread, so every task that reads, changes and writes back the purchase state in
     * _appPreferences runs one at a time, in submission order.
     */
    private final ScheduledExecutorService _executorService;
    /**
     * Matched against SKUs by substring, first match wins; see the constructor for the entries.
     */
    private final List<ProductModel.Info> _productInfoList;
    private final IRemoteConfigManager _remoteConfigManager;
    private final IMarketModule _marketModule;
    /**
     * Holds the latest PurchaseStatus. Background tasks use postValue, so a getValue right after a
     * post can still return the previous status until the main thread applies it.
     */
    private final MutableLiveData<IPurchaseStatus> _livePurchasesState;
    private final CloudAppPreferences _appPreferences;
    /**
     * Set by launchBillingFlow and cleared by updateFlowStatus; null means no flow is waiting for
     * a result.
     */
    private final AtomicReference<PurchaseDetails> _purchaseAnalyticsDetails = new AtomicReference<>();
    /**
     * Volatile because the storage-permission observer writes it while executor tasks read it in
     * postStatus.
     */
    private volatile boolean _isStorageAvailable;

    @Inject
    PurchasesManager(ProgramController context, IRemoteConfigManager remoteConfigManager, IAnalyticsHelper analyticsHelper,
                     IPermissionService permissionService) {
        _livePurchasesState = new MutableLiveData<>();
        _context = context;
        _executorService = Executors.newSingleThreadScheduledExecutor();
        _appPreferences = CloudAppPreferences.INSTANCE;
        _remoteConfigManager = remoteConfigManager;
        _analyticsHelper = analyticsHelper;

        // Service index 2 is cast to OneSignalService; its live state drives updateFromAnalytics
        // for the life of the manager, since observeForever is never removed here.
        OneSignalService oneSignalService = (OneSignalService)_analyticsHelper.getService(2);
        oneSignalService.getLiveState().observeForever(this::updateFromAnalytics);

        _remoteConfigManager.getLiveCurrentState().observeForever(this::updateFromRemoteConfig);

        (_productInfoList = new ArrayList<>()).add(new ProductModel.Info("onetpro", 1, 0, -1));
        // Order matters because onReceivePurchasesActive and onReceivePurchasesHistory stop at the
        // first Mask found inside the SKU. The second values 1, 4, 64, 32 and 2 together make
        // 0x67, the bits onReceivePurchasesActive clears before re-adding them.
        _productInfoList.add(new ProductModel.Info("12mpro", 4, 16, 12));
        _productInfoList.add(new ProductModel.Info("6mpro", 64, 256, 6));
        _productInfoList.add(new ProductModel.Info("3mpro", 32, 128, 3));
        _productInfoList.add(new ProductModel.Info("1mpro", 2, 8, 1));

        // Must come before restoreLocal and fetchPurchases, which use _marketModule.
        _marketModule = setupModule(context);
        LogWriter.d("Starting setup.");

        _context.getLiveForegroundMode().observeForever(this::updatePurchasesStateTag);
        // Read before restoreLocal so the first posted status has the current storage flag.
        _isStorageAvailable = Boolean.TRUE.equals(permissionService.getLiveStoragePermission().getValue());

        // Posts the persisted status first, so observers have a value before the store answers
        // fetchPurchases.
        restoreLocal(_marketModule);
        _marketModule.fetchPurchases();
        // observeForever delivers the current value at once. The inequality check stops that first
        // delivery from posting the status a second time, and later re-posts only on a real
        // change.
        permissionService.getLiveStoragePermission().observeForever(granted -> {
            if (granted == null) {
                return;
            }

            if (granted != _isStorageAvailable) {
                _isStorageAvailable = granted;
                restoreLocal(_marketModule);
            }
        });
    }

    /**
     * Runs only on DJI devices once remote config is in the ACTUAL state; it can only add the
     * 0x200 flag, never remove it.
     */
    private void updateFromRemoteConfig(EManagerState state) {
        if (!My.Device.isDJIDevice() || state != EManagerState.ACTUAL) {
            return;
        }

        // A zero delay just moves the work onto the executor, behind any state update already
        // queued.
        _executorService.schedule(() -> {
            IRemoteConfig remoteConfig = _remoteConfigManager.getLiveRemoteConfig().getValue();
            if (remoteConfig == null) {
                return;
            }
            String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            List<String> devices = remoteConfig.getOneSignalDevices();
            // The device qualifies when its OneSignal user id matches an entry of the config list,
            // ignoring case.
            if (devices != null && Functions.find(devices, o -> o.equalsIgnoreCase(userId)) != null) {
                int state_ = _appPreferences.getPurchaseState();
                state_ |= 0x200;
                // This overload only persists the state; the lines below copy the current status
                // with the new state and post it themselves, and do nothing if no status exists
                // yet.
                setupPurchaseState(state_);
                PurchaseStatus status = (PurchaseStatus)getLivePurchasesState().getValue();
                if (status != null) {
                    status = new PurchaseStatus(state_, status);
                    _livePurchasesState.postValue(status);
                    sendStatusAnalytics(status);
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * Acts only when the OneSignal state has flag 2. The force_pro_date tag, parsed as yyyy-MM-dd,
     * decides whether 0x200 is kept.
     */
    private void updateFromAnalytics(int state) {
        if (!Functions.anyFlag(state, 2)) {
            return;
        }

        String date = ((OneSignalService)_analyticsHelper.getService(2)).getTagValue("force_pro_date");
        int state_ = _appPreferences.getPurchaseState();

        // On DJI devices an already set 0x200 is kept as is and only re-posted; the tag date is
        // not checked.
        if (My.Device.isDJIDevice() && Functions.anyFlag(state_, 0x200)) {
            _executorService.schedule(() -> {
                try {
                    setupPurchaseState(state_);
                    PurchaseStatus status = (PurchaseStatus)getLivePurchasesState().getValue();
                    if (status != null) {
                        status = new PurchaseStatus(state_, status);
                        _livePurchasesState.postValue(status);
                        sendStatusAnalytics(status);
                    }
                } catch (Exception e) {
                    LogWriter.e(e);
                }
            }, 0, TimeUnit.SECONDS);
        } else if ((date != null || Functions.anyFlag(state_, 0x200))) {
            final Date proTagDate = StringHelper.dateFromString(date,"yyyy-MM-dd");

            _executorService.schedule(() -> {
                try {
                    // Waits at most about three seconds (three one-second sleeps) for network
                    // time. Any exception, including TrueTime.now() failing when it never
                    // initialized, is logged and leaves the persisted state untouched.
                    TrueTime.build().initialize();
                    for (int i = 0; !TrueTime.isInitialized() && i < 3; i++) {
                        Thread.sleep(1000);
                    }

                    int state__ = _appPreferences.getPurchaseState();
                    // The flag is cleared and then set again only while network time is still
                    // before the tag date. A missing or unparsed date therefore removes the flag.
                    state__ &= ~0x200;
                    long utcNow = TrueTime.now().getTime();

                    //noinspection ConstantConditions
                    if (proTagDate != null && utcNow < proTagDate.getTime()) {
                        state__ |= 0x200;
                    }

                    setupPurchaseState(state__);
                    PurchaseStatus status = (PurchaseStatus)getLivePurchasesState().getValue();
                    if (status != null) {
                        status = new PurchaseStatus(state__, status);
                        _livePurchasesState.postValue(status);
                        sendStatusAnalytics(status);
                    }
                } catch (Exception e) {
                    LogWriter.e(e);
                }
            }, 0, TimeUnit.SECONDS);
        }
    }

    @Override
    public boolean hasActivePurchases() {
        // Reads the last value set on the main thread, so a status still waiting from postValue is
        // not yet counted.
        IPurchaseStatus status = _livePurchasesState.getValue();
        return status != null && status.isPro();
    }

    @Override
    public void reset() {
        _executorService.execute(() -> {
            // Clears 0x267 (the 0x67 bits plus 0x200) from the current status and posts with no
            // products or Osmo purchase. Passing null skips the Osmo write, so the stored Osmo
            // purchase is kept.
            PurchaseStatus status_ = (PurchaseStatus)_livePurchasesState.getValue();
            int purchaseState = status_ == null ? 0 : status_.getState();
            purchaseState &= ~0x267;
            setupPurchaseState(purchaseState, null, null);
        });
    }

    @Override
    public LiveData<IPurchaseStatus> getLivePurchasesState() {
        return _livePurchasesState;
    }

    private IMarketModule setupModule(Context context) {
        IMarketModule marketModule;
        // Amazon is chosen when the market is Amazon, when a preference forces it, or when the
        // device itself is Amazon. The flag given to the module is true only in the first two
        // cases.
        boolean isAmazon = My.Device.isAmazonMarket(context);
        boolean isForcedAmazon = AppPreferences.INSTANCE.getForceAmazonMarket();
        if (isForcedAmazon || isAmazon || My.Device.isAmazon()) {
            isAmazon = isAmazon || isForcedAmazon;
            marketModule = new MarketModuleAmazon(context, isAmazon);
        } else {
            marketModule = new MarketModuleGoogle(context);
        }
        marketModule.setListener(this);
        return marketModule;
    }

    @Override
    public int getCurrentStoreType() {
        return _marketModule.getType();
    }

    /**
     * Persists the state and the Osmo purchase, then posts a status built with the stored trial
     * range and sends status, product and Osmo mask analytics. Callers must run on the executor.
     */
    private void setupPurchaseState(int purchaseState, List<ProductModel> products, OsmoPurchase osmoPurchase) {
        _appPreferences.setPurchaseState(purchaseState);
        if (osmoPurchase != null) {
            _appPreferences.setOsmoPurchase(GsonUtil.toJson(osmoPurchase, OsmoPurchase.class));
        }
        PurchaseStatus status = postStatus(purchaseState, _appPreferences.getTrialRange(), osmoPurchase, products);
        sendStatusAnalytics(status, products);

        if (osmoPurchase != null) {
            _analyticsHelper.sendOsmoMask(osmoPurchase.getMask());
        }
    }

    private void setupPurchaseState(int purchaseState) {
        _appPreferences.setPurchaseState(purchaseState);
    }

    /**
     * Prefers the first non-subscription purchase, otherwise the first one. A stored Osmo purchase
     * wins while it has no expiration or has not yet expired. Otherwise a subscription expires at
     * the end of its current period and a one-time purchase three months from now.
     */
    private OsmoPurchase getOsmoPurchase(List<OsmoPurchase> purchases) {
        if (Functions.isEmpty(purchases)) {
            return null;
        }
        OsmoPurchase osmoPurchase = Functions.find(purchases, p -> !p.isSubscription());
        if (osmoPurchase == null) {
            osmoPurchase = purchases.get(0);
        }

        String osmoString = _appPreferences.getOsmoPurchase();
        OsmoPurchase osmoPurchaseStored = getOsmoPurchaseFromString(osmoString);

        long now = DateTimeHelper.utcNowInMillis();
        if (osmoPurchaseStored != null && (osmoPurchaseStored.getExpiration() == null || osmoPurchaseStored.getExpiration() > now)) {
            osmoPurchase = osmoPurchaseStored;
        } else {
            if (osmoPurchase.isSubscription()) {
                osmoPurchase.setExpiration(getExpirationInMillis(osmoPurchase));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.MONTH, 3);
                osmoPurchase.setExpiration(cal.getTimeInMillis());
            }
        }

        return osmoPurchase;
    }

    private void sendStatusAnalytics(PurchaseStatus status, List<ProductModel> products) {
        sendStatusAnalytics(status);

        // Only the first product is reported; an empty or null list reports no product.
        if (Functions.isEmpty(products)) {
            _analyticsHelper.sendCurrentProduct(null, null, false);
        } else {
            ProductModel product = products.get(0);
            _analyticsHelper.sendCurrentProduct(product.getId(), product.getMask(), product.isSubscription());
        }
    }

    private void sendStatusAnalytics(PurchaseStatus status) {
        int currentFromAll = status.getAnalyticsAllTime();
        _analyticsHelper.sendProStatuses(currentFromAll);

        int currentAnalytics = status.getAnalyticsCurrent();
        _analyticsHelper.sendProStatusCurrent(currentAnalytics);
        // The app-open trigger is only added while the app is in the foreground;
        // updatePurchasesStateTag adds it when the app returns.
        if (_context.isForegroundMode()) {
            addStatusTrigger(currentFromAll, currentAnalytics, status.getAnalyticsTrialDays());
        }
    }

    @Override
    public void updateFlowStatus(IPurchaseModel purchaseModel, int responseCode) {
        // Results are reported only for flows started through launchBillingFlow. A model means
        // success, and response code 4 shows a failure toast.
        PurchaseDetails purchaseDetails = _purchaseAnalyticsDetails.get();
        if (purchaseDetails != null) {
            if (purchaseModel != null) {
                _analyticsHelper.sendPurchasedProductId(purchaseModel.getSku(), My.Application.getVersion());
                _analyticsHelper.triggerPurchase().productId(purchaseModel.getSku()).add();
                refreshExportSettings();
                // Export settings are reset after a successful purchase, before the result is
                // sent.
                _analyticsHelper.sendPurchaseResult(purchaseDetails, purchaseModel.getPurchaseTimeInMillis());
            } else if (responseCode == 4) {
                notifyPurchaseFlowFailed();
            }

            // compareAndSet clears the details only if no newer launchBillingFlow has replaced
            // them in the meantime.
            _purchaseAnalyticsDetails.compareAndSet(purchaseDetails, null);
        }
    }

    private void notifyPurchaseFlowFailed() {
        // Posted to the context's handler; any exception while showing the toast is swallowed.
        _context.getHandler().post(() -> {
            try {
                Toast.makeText(_context, ContextHelper.getString(R.string.purchase_failed), Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {}
        });
    }

    /**
     * Sets export resolution to original and both watermark positions to NONE; used after a
     * purchase and after a trial starts.
     */
    private void refreshExportSettings() {
        ExportSettingsPreferences.INSTANCE.saveResolution(MediaConfigsHolder.EPictureResolution.RESOLUTION_ORIGINAL);
        ExportSettingsPreferences.INSTANCE.saveWatermarkPosition(MediaConfigsHolder.EWatermarkPosition.NONE);
        ExportSettingsPreferences.INSTANCE.savePanoWatermarkPosition(MediaConfigsHolder.EPanoWatermarkPosition.NONE);
    }

    @Override
    public void launchBillingFlow(Activity activity, PurchaseDetails purchaseDetails) {
        int count = _appPreferences.increaseAttemptsToBuy();
        _analyticsHelper.sendAttemptsToBuy(count);
        // Set before the store flow starts so the callback to updateFlowStatus can find it.
        _purchaseAnalyticsDetails.set(purchaseDetails);
        _marketModule.startPurchaseFlow(activity, purchaseDetails.getSku(), purchaseDetails.getPurchaseType());
    }

    @Override
    public void querySkuDetailsAsync(EPurchaseType purchaseType, List<String> skuList, ISKUPurchaseModuleDetailsListener listener) {
        _marketModule.loadSKUDetails(skuList, purchaseType, listener);
    }

    @Override
    public void restorePurchases(Functions.IAction1<IPurchasesManager.EPurchaseRestoreState> listener) {
        _marketModule.restorePurchased(listener);
    }

    @Override
    public void onReceivePurchasesActive(List<IPurchaseModel> models) {
        _executorService.execute(() -> {
            // Clears only the 0x67 bits that ActiveType values can set, keeping 0x200 and any
            // other bits. Each active SKU then adds back the bits of its first matching entry; a
            // SKU containing 6mpro adds 64, and one matching no entry adds nothing.
            int purchaseState = _appPreferences.getPurchaseState() & ~0x67;
            List<String> masks = getOsmoMasks();
            List<OsmoPurchase> purchases = new ArrayList<>();
            List<ProductModel> products = new ArrayList<>();
            for (IPurchaseModel model : models) {
                String sku = model.getSku();
                for (ProductModel.Info info : _productInfoList) {
                    if (sku.contains(info.Mask)) {
                        purchaseState  |= info.ActiveType;

                        // An Osmo purchase is recorded only when a remote config mask is found in
                        // the SKU.
                        String mask = findOsmoMask(masks, sku);
                        if (mask != null) {
                            purchases.add(new OsmoPurchase(sku, model.getPurchaseTimeInMillis(), mask, info.DurationInMonth));
                        }

                        products.add(new ProductModel(model, info));
                        break;
                    }
                }
            }

            // With no Osmo purchase this passes null, which leaves the stored Osmo purchase
            // unchanged.
            OsmoPurchase osmoPurchase = getOsmoPurchase(purchases);
            setupPurchaseState(purchaseState, products, osmoPurchase);
            sendSubscriptionAnalytics(products);
        });
    }

    @Override
    public void onReceivePurchasesHistory(List<IPurchaseModel> models) {
        _executorService.execute(() -> {
            // Adds the InactiveType bits of each past purchase to the persisted state, but only
            // for the posted status; the result is not written back, and nothing is posted when no
            // status exists yet.
            int purchaseState = _appPreferences.getPurchaseState();
            for (IPurchaseModel model : models) {
                for (ProductModel.Info info : _productInfoList) {
                    if (!model.getSku().contains(info.Mask)) {
                        continue;
                    }

                    purchaseState |= info.InactiveType;
                    break;
                }
            }

            PurchaseStatus status = (PurchaseStatus)getLivePurchasesState().getValue();
            if (status != null) {
                status = new PurchaseStatus(purchaseState, status);
                _livePurchasesState.postValue(status);
                sendStatusAnalytics(status);
            }
        });
    }

    @Override
    public boolean isStoreUnavailable() {
        return _marketModule.isUnavailable();
    }

    /**
     * Only a change to foreground with a known status adds the app-open trigger.
     */
    private void updatePurchasesStateTag(Boolean isForeground) {
        if (isForeground == null || !isForeground) {
            return;
        }

        PurchaseStatus status = (PurchaseStatus)_livePurchasesState.getValue();
        if (status == null) {
            return;
        }

        addStatusTrigger(status.getAnalyticsAllTime(), status.getAnalyticsCurrent(), status.getAnalyticsTrialDays());
    }

    /**
     * Builds one app-open trigger with both pro statuses, trial days, the region and the stored
     * generation.
     */
    private void addStatusTrigger(int allTime, int current, Integer trialDays) {
        _analyticsHelper.triggerAppOpen()
                .proStatusAllTime(allTime)
                .proStatusCurrent(current)
                .trialDays(trialDays)
                .region(My.Device.getLocation())
                .generation(_appPreferences.getCurrentGeneration())
                .add();
    }

    @Override
    public void startTrialPeriod(int duration) {
        // Does nothing when the user is already pro or a trial range has ever been stored, so a
        // trial starts only once.
        _executorService.execute(() -> {
            PurchaseStatus status_ = (PurchaseStatus)_livePurchasesState.getValue();
            if ((status_ != null && status_.isPro()) || _appPreferences.getTrialRange() != null) {
                return;
            }
            try {
                int state = 0;
                List<ProductModel> products = null;
                OsmoPurchase osmoPurchase = null;

                // Keeps the current state, products and Osmo purchase so the new status differs
                // only by the trial.
                if (status_ != null) {
                    state = status_.getState();
                    products = status_.getProducts();
                    osmoPurchase = status_.getOsmoPurchase();
                }

                long now = DateTimeHelper.getDateWithOffset().getTime();
                _appPreferences.setTrialPeriod(now, duration);
                // Tells the backup manager data changed, so the stored trial can be backed up.
                _context.getBackupManager().dataChanged();

                PurchaseStatus status = postStatus(state, new TrialRange(now, duration), osmoPurchase, products);
                _analyticsHelper.sendTrialStart(now, duration);
                sendStatusAnalytics(status, products);
                refreshExportSettings();
            } catch (Exception e) {
                LogWriter.e(e);
            }
        });
    }

    /**
     * Rebuilds the status from persisted data only, with no products; used at start-up and when
     * storage permission changes.
     */
    private void restoreLocal(IMarketModule marketModule) {
        _executorService.execute(() -> {
            _analyticsHelper.sendStore(marketModule.getType());
            CloudAppPreferences preferences = _appPreferences;
            OsmoPurchase osmoPurchase = getOsmoPurchaseFromString(preferences.getOsmoPurchase());
            postStatus(preferences.getPurchaseState(), preferences.getTrialRange(), osmoPurchase, null);
        });
    }

    /**
     * Returns null for an empty string or JSON that fails to parse.
     */
    private static OsmoPurchase getOsmoPurchaseFromString(String osmoString) {
        if (!StringHelper.isEmpty(osmoString)) {
            try {
                return (OsmoPurchase)GsonUtil.fromJson(osmoString, OsmoPurchase.class);
            } catch (Exception ignored) { }
        }

        return null;
    }

    /**
     * Trial start and remaining stay -1 when the state has active purchases or no trial exists.
     * While the trial still has time left, a purchase fetch is scheduled at the next unit boundary
     * so the status is rebuilt when the count changes.
     */
    private PurchaseStatus postStatus(int purchaseState, TrialRange trialRange, OsmoPurchase osmoPurchase, List<ProductModel> products) {
        long trialStartTime = -1;
        int trialRemaining = -1;
        int isStorageAvailable = _isStorageAvailable ? 1 : 0;
        TimeUnit timeUnit = getTrialTimeUnit();
        if (!IPurchasesManager.hasActivePurchases(purchaseState) && trialRange != null) {
            trialStartTime = trialRange.getStart();
            trialRemaining = getTrialRemainingDays(trialRange, timeUnit);
            _analyticsHelper.sendTrialRemaining(trialRemaining);
        }

        PurchaseStatus status = new PurchaseStatus(purchaseState, trialStartTime, trialRemaining, _marketModule, osmoPurchase, products, isStorageAvailable);
        _livePurchasesState.postValue(status);

        if (trialRemaining > 0) {
            _executorService.schedule(_marketModule::fetchPurchases, getTrialTaskDelayInMillis(timeUnit), TimeUnit.MILLISECONDS);
        }

        return status;
    }

    /**
     * Rounds remaining time up while the trial runs and down once it is over. With a 10-minute
     * trial and 3.5 minutes gone, 6.5 minutes left gives 6 then 7. Ended 2.5 minutes ago gives -2,
     * and ending exactly now gives 0.
     */
    private static int getTrialRemainingMinutes(TrialRange trialRange) {
        long endMillis = trialRange.getStart() + TimeUnit.MILLISECONDS.convert(trialRange.getDuration(), TimeUnit.MINUTES);
        long remainingMillis = endMillis - DateTimeHelper.getDateWithOffset().getTime();
        int remainingMinutes = (int)TimeUnit.MINUTES.convert(Math.abs(remainingMillis), TimeUnit.MILLISECONDS);
        if (remainingMillis > 0) {
            ++remainingMinutes;
        } else {
            remainingMinutes = -remainingMinutes;
        }

        return remainingMinutes;
    }

    /**
     * The start is moved back to midnight of its local day, but now is not. A 7-day trial started
     * in the afternoon, checked 3 days and 10 hours after that midnight, has 3 days 14 hours left,
     * which gives 3 then 4.
     */
    private static int getTrialRemainingDays(TrialRange trialRange, TimeUnit timeUnit) {
        if (timeUnit == TimeUnit.MINUTES) {
            return getTrialRemainingMinutes(trialRange);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(trialRange.getStart());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long startTime = cal.getTimeInMillis();
        long endMillis = startTime + TimeUnit.MILLISECONDS.convert(trialRange.getDuration(), TimeUnit.DAYS);

        cal.setTimeInMillis(DateTimeHelper.getDateWithOffset().getTime());
        long remainingMillis = endMillis - cal.getTimeInMillis();
        int remainingDays = (int)TimeUnit.DAYS.convert(Math.abs(remainingMillis), TimeUnit.MILLISECONDS);
        if (remainingMillis > 0) {
            ++remainingDays;
        } else {
            remainingDays = -remainingDays;
        }

        return remainingDays;
    }

    /**
     * A preference switches trials to minutes, for both counting and refresh delay.
     */
    private TimeUnit getTrialTimeUnit() {
        return AppPreferences.INSTANCE.isTrialInMinutes() ? TimeUnit.MINUTES : TimeUnit.DAYS;
    }

    /**
     * For days, waits until 00:00:15 local time the next day; at 22:00 the delay is 2 hours and 15
     * seconds.
     */
    private long getTrialTaskDelayInMillis(TimeUnit timeUnit) {
        if (timeUnit == TimeUnit.MINUTES) {
            return TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        }

        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.setTimeInMillis(now + TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 15);

        return calendar.getTimeInMillis() - now;
    }

    /**
     * Empty list when there is no remote config or it has no masks.
     */
    private List<String> getOsmoMasks() {
        IRemoteConfig remoteConfig = _remoteConfigManager.getLiveRemoteConfig().getValue();
        return remoteConfig == null || Functions.isEmpty(remoteConfig.getOsmoLicMasks()) ? new ArrayList<>() : remoteConfig.getOsmoLicMasks();
    }

    /**
     * Each mask is lowercased before the check, but the SKU is used as given.
     */
    private static String findOsmoMask(List<String> masks, String sku) {
        return Functions.find(masks, m -> sku.contains(m.toLowerCase()));
    }

    /**
     * Reports only the first subscription. Whole periods are added from the purchase time until
     * the period end passes now. For a 1-month subscription bought 2.5 months ago, ends at 1 and 2
     * months are past, so start is 2 months, end 3 months and renewCount 2.
     */
    private void sendSubscriptionAnalytics(List<ProductModel> products) {
        ProductModel subscription = Functions.find(products, ProductModel::isSubscription);
        if (subscription == null) {
            return;
        }
        try {
            long utcNow = DateTimeHelper.utcNowInMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(subscription.getPurchaseTimeInMillis());
            calendar.add(Calendar.MONTH, subscription.getDurationInMonth());
            int renewCount = 0;
            long startTime = subscription.getPurchaseTimeInMillis();
            while (calendar.getTimeInMillis() < utcNow) {
                startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.MONTH, subscription.getDurationInMonth());
                ++renewCount;
            }
            long endTime = calendar.getTimeInMillis();
            _analyticsHelper.sendSubscriptionInfo(startTime, endTime, subscription.isAutoRenew(), renewCount);
        } catch (Exception e) {
            LogWriter.e(e);
        }
    }

    /**
     * Adds whole durations to the purchase time until the result is not before now. A 3-month
     * duration bought 7 months ago passes 3 and 6 months and returns 9 months after purchase.
     */
    private static long getExpirationInMillis(OsmoPurchase osmoPurchase) {
        long utcNow = DateTimeHelper.utcNowInMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(osmoPurchase.getPurchaseTime());
        while (true) {
            calendar.add(Calendar.MONTH, osmoPurchase.getDurationInMonth());
            long expirationTime = calendar.getTimeInMillis();
            if (expirationTime >= utcNow) {
                return expirationTime;
            }
        }
    }
}
