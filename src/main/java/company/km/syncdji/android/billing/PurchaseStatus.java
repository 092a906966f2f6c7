/*
 * Holds a fixed snapshot of one purchase status and derives pro, trial and analytics values from
 * it. The status is made of state bit flags, the trial start time and remaining count, the market
 * module, the purchase and the product list. The state is a bit mask tested against the
 * EAnalyticsPurchase state bits. The trial getters rely on a trial start of -1 meaning that no
 * trial is counted. isPro also reads a global preference, so its answer can change while every
 * field stays the same.
 */
package company.km.syncdji.android.billing;

import company.km.syncdji.android.onesignal.AnalyticsHelper;
import company.km.syncdji.android.preference.AppPreferences;

import java.util.List;

/**
 * Immutable purchase status posted by PurchasesManager. Trial fields are -1 when no trial is
 * counted (none stored, or a purchase is active).
 */
public class PurchaseStatus implements IPurchaseStatus {
    private final int _state;
    private final long _trialStartTime;
    private final int _trialRemaining;
    private final IMarketModule _marketModule;
    private final OsmoPurchase _osmoPurchase;
    private final List<ProductModel> _products;
    private final int _isStorageAvailable;

    public PurchaseStatus(int state, long trialStartTime, int trialRemaining, IMarketModule marketModule, OsmoPurchase osmoPurchase,
                          List<ProductModel> products, int isStorageAvailable) {
        _state = state;
        _trialStartTime = trialStartTime;
        _trialRemaining = trialRemaining;
        _marketModule = marketModule;
        _osmoPurchase = osmoPurchase;
        _products = products;
        _isStorageAvailable = isStorageAvailable;
    }

    /**
     * Copies everything but the state.
     */
    public PurchaseStatus(int state, PurchaseStatus other) {
        // The product list, market module and purchase of the other instance are shared by
        // reference, not copied, so both statuses point at the same list object.
        this(state, other._trialStartTime, other._trialRemaining, other._marketModule, other._osmoPurchase, other._products,
                other._isStorageAvailable);
    }

    @Override
    public int getState() {
        return _state;
    }

    public List<ProductModel> getProducts() {
        return _products;
    }

    public OsmoPurchase getOsmoPurchase() {
        return _osmoPurchase;
    }

    /**
     * A running trial does not count as pro; the hidden "disable pro" switch turns pro off.
     */
    @Override
    public boolean isPro() {
        return IPurchasesManager.hasActivePurchases(_state) && !AppPreferences.INSTANCE.isProStatusDisabled();
    }

    @Override
    public boolean isTrial() {
        // When a start time is stored, a remaining value of 3 counts as a trial and 0 or -2 counts
        // as expired, so isTrial and isTrialExpired are never both true.
        return _trialStartTime != -1 && _trialRemaining > 0;
    }

    @Override
    public boolean isTrialExpired() {
        return _trialStartTime != -1 && _trialRemaining <= 0;
    }

    public Integer getAnalyticsTrialDays() {
        // Null means no trial start is stored; otherwise the remaining value is returned as it is,
        // and it can be zero or below.
        return _trialStartTime == -1 ? null : _trialRemaining;
    }

    /**
     * Every purchase the state holds, plus TRIAL or TRIAL_EXPIRED.
     */
    @Override
    public int getAnalyticsAllTime() {
        int result = 0;
        for (AnalyticsHelper.EAnalyticsPurchase e : AnalyticsHelper.EAnalyticsPurchase.values()) {
            // Each enum entry whose state bit is set in _state adds its analytics bit, so two
            // active purchases put two bits in the result.
            if ((_state & e.getState()) != 0) {
                result |= e.getAnalyticsState();
            }
        }
        if (isTrial()) {
            result |= AnalyticsHelper.EAnalyticsPurchase.TRIAL.getAnalyticsState();
        } else if (isTrialExpired()) {
            result |= AnalyticsHelper.EAnalyticsPurchase.TRIAL_EXPIRED.getAnalyticsState();
        }
        return result;
    }

    /**
     * One value: the first active purchase in the enum order, else the trial state, else NONE.
     */
    @Override
    public int getAnalyticsCurrent() {
        if (isPro()) {
            for (AnalyticsHelper.EAnalyticsPurchase e : AnalyticsHelper.EAnalyticsPurchase.values()) {
                // Only state bits inside the mask 0x267 can select an entry here, and the first
                // entry that matches, in values() order, wins.
                if ((_state & e.getState() & 0x267) != 0) {
                    return e.getAnalyticsState();
                }
            }
        }
        // Reached when the status is not pro or when no masked bit matched any entry.
        if (isTrial()) {
            return AnalyticsHelper.EAnalyticsPurchase.TRIAL.getAnalyticsState();
        }
        if (isTrialExpired()) {
            return AnalyticsHelper.EAnalyticsPurchase.TRIAL_EXPIRED.getAnalyticsState();
        }
        return AnalyticsHelper.EAnalyticsPurchase.NONE.getAnalyticsState();
    }
}
