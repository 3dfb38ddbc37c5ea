/*
 * Registers GaViewModel in Hilt's view-model maps under a lazy class key. BindsModule maps the key
 * to the injected instance, and KeyModule maps the same key to a flag, so the class appears in the
 * key set.
 */
package com.dravidex.app.ui.screens.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GaViewModel_HiltModules {
  private GaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GaViewModel.class)
    public abstract ViewModel binds(GaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; only the presence of the key in the map matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(GaViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
