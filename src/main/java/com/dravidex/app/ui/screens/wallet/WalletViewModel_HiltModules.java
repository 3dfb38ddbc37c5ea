/*
 * Registers WalletViewModel with Hilt's view-model map. BindsModule exposes the injected
 * WalletViewModel as a ViewModel under its class key, and KeyModule records a true marker for that
 * same key.
 */
package com.dravidex.app.ui.screens.wallet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WalletViewModel_HiltModules {
  private WalletViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This entry is bodiless because Dagger supplies the WalletViewModel instance whenever the
     * entry is looked up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        WalletViewModel.class
    )
    public abstract ViewModel binds(WalletViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true marks that a key exists; its value is never varied.
     */
    @Provides
    @IntoMap
    @LazyClassKey(
        WalletViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
