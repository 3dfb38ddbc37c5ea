/*
 * Declares two Dagger modules that register VkWalletViewModel in maps keyed by its class. One
 * binds the instance as a ViewModel, and the other records a true marker under the same key.
 */
package com.dravidex.app.ui.screens.vk;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VkWalletViewModel_HiltModules {
  /**
   * This is a namespace only and is never instantiated.
   */
  private VkWalletViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VkWalletViewModel.class)
    public abstract ViewModel binds(VkWalletViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VkWalletViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
