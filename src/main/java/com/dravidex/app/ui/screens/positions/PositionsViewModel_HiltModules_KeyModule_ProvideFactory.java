/*
 * Wraps the positions KeyModule flag as a Dagger Factory: get boxes the true returned by
 * KeyModule.provide, and create hands out one shared stateless instance.
 */
package com.dravidex.app.ui.screens.positions;

import dagger.internal.Factory;

public final class PositionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PositionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PositionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when the JVM first initializes this nested class, on the first create
   * call.
   */
  private static final class InstanceHolder {
    private static final PositionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PositionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
