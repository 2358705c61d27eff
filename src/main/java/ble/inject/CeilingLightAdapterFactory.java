/*
 * Builds a CeilingLightAdapter from a CeilingLightModule, either through the pf.a_2 get() method
 * or the static provideAdapter. Each call asks the module for a new adapter and passes it through
 * cc.b_2.c.
 */
package ble.inject;

import com.welrerio.wifi.activity.CeilingLight.CeilingLightAdapter;

public final class CeilingLightAdapterFactory implements pf.a_2 {
  private final CeilingLightModule module;

  public CeilingLightAdapterFactory(CeilingLightModule module) {
    this.module = module;
  }

  @Override
  public CeilingLightAdapter get() {
    return provideAdapter(module);
  }

  public static CeilingLightAdapterFactory create(CeilingLightModule module) {
    return new CeilingLightAdapterFactory(module);
  }

  public static CeilingLightAdapter provideAdapter(CeilingLightModule instance) {
    return cc.b_2.c(instance.createAdapter());
  }
}
