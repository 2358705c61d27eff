/*
 * Builds a SceneAdapter from a SceneEditModule through get() or the static provideAdapter. Each
 * call gets a new adapter from the module and passes it through cc.b_2.c.
 */
package ble.inject;

import com.welrerio.wifi.adapter.SceneAdapter;

public final class SceneAdapterFactory implements pf.a_2 {
  private final SceneEditModule module;

  public SceneAdapterFactory(SceneEditModule module) {
    this.module = module;
  }

  @Override
  public SceneAdapter get() {
    return provideAdapter(module);
  }

  public static SceneAdapterFactory create(SceneEditModule module) {
    return new SceneAdapterFactory(module);
  }

  public static SceneAdapter provideAdapter(SceneEditModule instance) {
    return cc.b_2.c(instance.createAdapter());
  }
}
