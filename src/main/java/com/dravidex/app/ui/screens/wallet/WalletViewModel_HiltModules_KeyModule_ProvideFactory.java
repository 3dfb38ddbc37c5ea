/*
 * Adapts the WalletViewModel key flag to Dagger's Factory interface. get boxes the true from
 * KeyModule.provide, and create returns a single shared instance.
 */
package com.dravidex.app.ui.screens.wallet;

import dagger.internal.Factory;

public final class WalletViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class initializes INSTANCE lazily, on first use by create, and only once.
   */
  private static final class InstanceHolder {
    private static final WalletViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
