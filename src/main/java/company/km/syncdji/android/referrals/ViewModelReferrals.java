/*
 * Exposes referral state to screens: an on/off flag read from AppPreferences when the view model
 * is built, plus the referral info and referred link LiveData passed through from the singleton
 * ReferralService, so every instance observes the same values. The Factory supplies the service
 * from ProgramController's component together with the deep-link Bundle, because the constructor
 * is package-private and needs both.
 */
package company.km.syncdji.android.referrals;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.referrals.objects.ReferralStatusInfo;
import company.km.syncdji.android.referrals.objects.ReferredUrlItem;
import company.km.syncdji.android.referrals.service.ReferralService;

/**
 * Referral program state for the screens: whether it is on, the user's referral info and a
 * referred link.
 */
public class ViewModelReferrals extends ViewModel {
    private final ReferralService _referralService;
    private final MutableLiveData<Boolean> _liveActivationState;
    private final Bundle _args;

    ViewModelReferrals(ReferralService referralService, @Nullable Bundle args) {
        _referralService = referralService;
        _args = args;
        // Read once here; nothing in this class posts to it afterwards, so a change of the
        // preference shows only in a newly created view model.
        _liveActivationState = new MutableLiveData<>(AppPreferences.INSTANCE.isReferralsEnabled());
    }

    public LiveData<Boolean> getLiveActivationState() {
        return _liveActivationState;
    }

    public LiveData<ReferralStatusInfo> getLiveReferralInfo() {
        return _referralService.getLiveReferralInfo();
    }

    public LiveData<ReferredUrlItem> getLiveReferredLink() {
        return _referralService.getLiveReferredLink();
    }

    /**
     * Arguments of the deep link that opened the referral screens; may be null.
     */
    @Nullable
    public Bundle getArgs() {
        return _args;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Bundle _args;

        public Factory(@Nullable Bundle args) {
            _args = args;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and a ViewModelReferrals is always built, so this factory must
            // only be asked for that class; the unchecked cast lets any other request fail later
            // at the caller.
            return (T) new ViewModelReferrals(ProgramController.getFullInitComponent().referralService(), _args);
        }
    }
}
