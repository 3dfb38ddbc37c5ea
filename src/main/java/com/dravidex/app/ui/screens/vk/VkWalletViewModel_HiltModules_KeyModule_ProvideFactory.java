/*
 * Exposes the KeyModule's true marker to Dagger as a Boolean factory, sharing one stateless
 * instance.
 */
package com.dravidex.app.ui.screens.vk;

import dagger.internal.Factory;

public final class VkWalletViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is boxed to match Factory<Boolean>.
    return provide();
  }

  public static VkWalletViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class loads on first use, giving lazy, thread-safe creation without locking.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VkWalletViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final VkWalletViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VkWalletViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
