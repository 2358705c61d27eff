/*
 * Builds a SceneEditPresenter from a SceneEditModule through get() or the static providePresenter.
 * Each call asks the module's createEditPresenter for a new presenter and passes it through
 * cc.b_2.c.
 */
package ble.inject;

import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditPresenter;

public final class SceneEditPresenterFactory implements pf.a_2 {
  private final SceneEditModule module;

  public SceneEditPresenterFactory(SceneEditModule module) {
    this.module = module;
  }

  @Override
  public SceneEditPresenter get() {
    return providePresenter(module);
  }

  public static SceneEditPresenterFactory create(SceneEditModule module) {
    return new SceneEditPresenterFactory(module);
  }

  public static SceneEditPresenter providePresenter(SceneEditModule instance) {
    return cc.b_2.c(instance.createEditPresenter());
  }
}
