/*
 * Wraps the WalletDetailViewModel key flag as a Dagger Factory of Boolean. get boxes
 * KeyModule.provide's constant true, and create always returns the same single instance.
 */
package com.dravidex.app.ui.screens.wallet;

import dagger.internal.Factory;

public final class WalletDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Nesting the instance in its own class delays its creation to the first create call. The JVM
   * guarantees that creation happens exactly once.
   */
  private static final class InstanceHolder {
    private static final WalletDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
