/*
 * Supplies the app Storage: get() and the static provideStorage both read the module's
 * getStorage() and pass the value through cc.b_2.c before returning it.
 */
package ble.inject;

import z9.Storage;

public final class AppStorageFactory implements pf.a_2 {
  private final AppModule module;

  public AppStorageFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Storage get() {
    return provideStorage(module);
  }

  public static AppStorageFactory create(AppModule module) {
    return new AppStorageFactory(module);
  }

  public static Storage provideStorage(AppModule instance) {
    return cc.b_2.c(instance.getStorage());
  }
}
