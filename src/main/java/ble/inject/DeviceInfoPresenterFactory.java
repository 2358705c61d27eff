/*
 * Builds a DeviceInfoPresenter from a DeviceInfoModule through get() or the static
 * providePresenter. Each call asks the module for a new presenter and passes it through cc.b_2.c.
 */
package ble.inject;

import pa.DeviceInfoPresenter;

public final class DeviceInfoPresenterFactory implements pf.a_2 {
  private final DeviceInfoModule module;

  public DeviceInfoPresenterFactory(DeviceInfoModule module) {
    this.module = module;
  }

  @Override
  public DeviceInfoPresenter get() {
    return providePresenter(module);
  }

  public static DeviceInfoPresenterFactory create(DeviceInfoModule module) {
    return new DeviceInfoPresenterFactory(module);
  }

  public static DeviceInfoPresenter providePresenter(DeviceInfoModule instance) {
    return cc.b_2.c(instance.createPresenter());
  }
}
