package company.km.syncdji.android;

import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.dji_service.Sync4Dji;
import company.km.syncdji.android.dji_service.view_models.ViewModelStyles;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.dji_service.view_models.ViewModelVideoTrim;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.referrals.service.ReferralService;
import company.km.syncdji.android.remote_configs.IRemoteConfigManager;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

/**
 * The application component: one instance of every service, built by ProgramController.
 */
@Singleton
@Component(modules = Sync4DjiModule.class)
public interface Sync4DjiComponent {
    void inject(MainActivity activity);

    void inject(ViewModelSync4Dji model);

    void inject(ViewModelVideoTrim model);

    void inject(ViewModelStyles model);

    void inject(ViewModelSettingsHidden model);

    IPurchasesManager purchasesManager();

    IRemoteConfigManager remoteConfigManager();

    ReferralService referralService();

    IAnalyticsHelper analyticsHelper();

    Sync4Dji sync4Dji();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(ProgramController application);

        Sync4DjiComponent build();
    }
}
