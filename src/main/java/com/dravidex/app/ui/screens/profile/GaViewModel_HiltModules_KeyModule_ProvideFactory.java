/*
 * Dagger factory that hands out the boolean from GaViewModel_HiltModules.KeyModule, boxed by
 * get(), through one shared factory instance.
 */
package com.dravidex.app.ui.screens.profile;

import dagger.internal.Factory;

public final class GaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created when create() first touches this class, and JVM class
   * initialization makes that thread-safe without locking.
   */
  private static final class InstanceHolder {
    private static final GaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
