/*
 * Supplies the app Context: get() and the static provideContext both read the module's
 * getContext() and pass the value through cc.b_2.c before returning it.
 */
package ble.inject;

import android.content.Context;

public final class AppContextFactory implements pf.a_2 {
  private final AppModule module;

  public AppContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static AppContextFactory create(AppModule module) {
    return new AppContextFactory(module);
  }

  public static Context provideContext(AppModule instance) {
    return cc.b_2.c(instance.getContext());
  }
}
