package company.km.syncdji.android;

import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.billing.PurchasesManager;
import company.km.syncdji.android.dji_service.IPermissionService;
import company.km.syncdji.android.dji_service.PermissionService;
import company.km.syncdji.android.help_classes.ISyncDjiClient;
import company.km.syncdji.android.help_classes.SyncDjiClient;
import company.km.syncdji.android.onesignal.AnalyticsHelper;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.remote_configs.IRemoteConfigManager;
import company.km.syncdji.android.remote_configs.RemoteConfigManager;

import javax.inject.Singleton;

import dagger.Binds;
import dagger.Module;

/**
 * Binds the service interfaces to their one implementation each. The concrete services
 * (Sync4Dji, ReferralService, BranchProviderService) come from their @Inject constructors, and
 * ProgramController from the component builder.
 */
@Module
public abstract class Sync4DjiModule {
    @Binds
    @Singleton
    abstract IPurchasesManager purchasesManager(PurchasesManager manager);

    @Binds
    @Singleton
    abstract IAnalyticsHelper analyticsHelper(AnalyticsHelper helper);

    @Binds
    @Singleton
    abstract IPermissionService permissionService(PermissionService service);

    @Binds
    @Singleton
    abstract IRemoteConfigManager remoteConfigManager(RemoteConfigManager manager);

    @Binds
    @Singleton
    abstract ISyncDjiClient syncDjiClient(SyncDjiClient client);
}
