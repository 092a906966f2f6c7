/*
 * Dagger members injector that fills four dependency fields of ViewModelSync4Dji. The constructor,
 * or the static create method, stores one provider per dependency. injectMembers takes a value
 * from each provider and passes it to the matching static inject method, which writes the field
 * directly. The static inject methods can also be called on their own to set a single field, for
 * example in tests.
 */
package company.km.syncdji.android.dji_service.view_models;

import company.km.syncdji.android.billing.IPurchasesManager;
import company.km.syncdji.android.dji_service.Sync4Dji;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.referrals.service.ReferralService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ViewModelSync4Dji_MembersInjector implements MembersInjector<ViewModelSync4Dji> {
  private final Provider<IPurchasesManager> purchasesManagerProvider;

  private final Provider<Sync4Dji> syncDjiProvider;

  private final Provider<IAnalyticsHelper> analyticsHelperProvider;

  private final Provider<ReferralService> referralServiceProvider;

  public ViewModelSync4Dji_MembersInjector(Provider<IPurchasesManager> purchasesManagerProvider,
      Provider<Sync4Dji> syncDjiProvider, Provider<IAnalyticsHelper> analyticsHelperProvider,
      Provider<ReferralService> referralServiceProvider) {
    this.purchasesManagerProvider = purchasesManagerProvider;
    this.syncDjiProvider = syncDjiProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.referralServiceProvider = referralServiceProvider;
  }

  public static MembersInjector<ViewModelSync4Dji> create(
      Provider<IPurchasesManager> purchasesManagerProvider, Provider<Sync4Dji> syncDjiProvider,
      Provider<IAnalyticsHelper> analyticsHelperProvider,
      Provider<ReferralService> referralServiceProvider) {
    // Equivalent to the constructor, but returns the instance typed as MembersInjector for callers
    // that only need that interface.
    return new ViewModelSync4Dji_MembersInjector(purchasesManagerProvider, syncDjiProvider, analyticsHelperProvider, referralServiceProvider);
  }

  @Override
  public void injectMembers(ViewModelSync4Dji instance) {
    // Fields are filled in this fixed order, and each provider is queried just before its
    // assignment. If a provider throws, the fields after it are left unset.
    injectPurchasesManager(instance, purchasesManagerProvider.get());
    injectSyncDji(instance, syncDjiProvider.get());
    injectAnalyticsHelper(instance, analyticsHelperProvider.get());
    injectReferralService(instance, referralServiceProvider.get());
  }

  @InjectedFieldSignature("company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji.PurchasesManager")
  public static void injectPurchasesManager(ViewModelSync4Dji instance,
      IPurchasesManager PurchasesManager) {
    // A direct field write, like the other inject methods. These fields must not be private, or
    // this package-level assignment would not compile.
    instance.PurchasesManager = PurchasesManager;
  }

  @InjectedFieldSignature("company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji.SyncDji")
  public static void injectSyncDji(ViewModelSync4Dji instance, Sync4Dji SyncDji) {
    instance.SyncDji = SyncDji;
  }

  @InjectedFieldSignature("company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji.AnalyticsHelper")
  public static void injectAnalyticsHelper(ViewModelSync4Dji instance,
      IAnalyticsHelper AnalyticsHelper) {
    instance.AnalyticsHelper = AnalyticsHelper;
  }

  @InjectedFieldSignature("company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji.ReferralService")
  public static void injectReferralService(ViewModelSync4Dji instance,
      ReferralService ReferralService) {
    instance.ReferralService = ReferralService;
  }
}
