/*
 * Dagger members injector for ViewModelStyles. It keeps one provider of the analytics helper. Each
 * injectMembers call takes a value from that provider and writes it into the target's
 * AnalyticsHelper field.
 */
package company.km.syncdji.android.dji_service.view_models;

import company.km.syncdji.android.onesignal.IAnalyticsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ViewModelStyles_MembersInjector implements MembersInjector<ViewModelStyles> {
  private final Provider<IAnalyticsHelper> analyticsHelperProvider;

  public ViewModelStyles_MembersInjector(Provider<IAnalyticsHelper> analyticsHelperProvider) {
    this.analyticsHelperProvider = analyticsHelperProvider;
  }

  public static MembersInjector<ViewModelStyles> create(
      Provider<IAnalyticsHelper> analyticsHelperProvider) {
    return new ViewModelStyles_MembersInjector(analyticsHelperProvider);
  }

  @Override
  public void injectMembers(ViewModelStyles instance) {
    // get() is called on every injection, so whether separate view models share one helper depends
    // on the provider's scope.
    injectAnalyticsHelper(instance, analyticsHelperProvider.get());
  }

  @InjectedFieldSignature("company.km.syncdji.android.dji_service.view_models.ViewModelStyles.AnalyticsHelper")
  public static void injectAnalyticsHelper(ViewModelStyles instance,
      IAnalyticsHelper AnalyticsHelper) {
    // The field is assigned directly, so AnalyticsHelper must stay non-private and visible to this
    // package.
    instance.AnalyticsHelper = AnalyticsHelper;
  }
}
