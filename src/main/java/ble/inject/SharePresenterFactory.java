/*
 * Builds a SharePresenter from a ShareDeviceModule through get() or the static providePresenter.
 * Each call asks the module for a new presenter and passes it through cc.b_2.c.
 */
package ble.inject;

import com.welrerio.wifi.activity.ShareDevice.SharePresenter;

public final class SharePresenterFactory implements pf.a_2 {
  private final ShareDeviceModule module;

  public SharePresenterFactory(ShareDeviceModule module) {
    this.module = module;
  }

  @Override
  public SharePresenter get() {
    return providePresenter(module);
  }

  public static SharePresenterFactory create(ShareDeviceModule module) {
    return new SharePresenterFactory(module);
  }

  public static SharePresenter providePresenter(ShareDeviceModule instance) {
    return cc.b_2.c(instance.createPresenter());
  }
}
