/*
 * Dagger members injector for ViewModelVideoTrim. It keeps one Sync4Dji provider, and
 * injectMembers takes a value from it and assigns the SyncDji field directly. The view model's
 * constructor reads that field right after requesting injection, so it must be set by then.
 */
package company.km.syncdji.android.dji_service.view_models;

import company.km.syncdji.android.dji_service.Sync4Dji;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ViewModelVideoTrim_MembersInjector implements MembersInjector<ViewModelVideoTrim> {
  private final Provider<Sync4Dji> syncDjiProvider;

  public ViewModelVideoTrim_MembersInjector(Provider<Sync4Dji> syncDjiProvider) {
    this.syncDjiProvider = syncDjiProvider;
  }

  public static MembersInjector<ViewModelVideoTrim> create(Provider<Sync4Dji> syncDjiProvider) {
    return new ViewModelVideoTrim_MembersInjector(syncDjiProvider);
  }

  @Override
  public void injectMembers(ViewModelVideoTrim instance) {
    injectSyncDji(instance, syncDjiProvider.get());
  }

  @InjectedFieldSignature("company.km.syncdji.android.dji_service.view_models.ViewModelVideoTrim.SyncDji")
  public static void injectSyncDji(ViewModelVideoTrim instance, Sync4Dji SyncDji) {
    // A direct write, so ViewModelVideoTrim.SyncDji has to remain non-private and non-final.
    instance.SyncDji = SyncDji;
  }
}
