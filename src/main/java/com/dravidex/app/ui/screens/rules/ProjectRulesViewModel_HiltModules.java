/*
 * Registers ProjectRulesViewModel in Hilt's view-model maps under a lazy class key. BindsModule
 * maps the key to the injected instance, and KeyModule maps the same key to a flag, so the class
 * appears in the key set.
 */
package com.dravidex.app.ui.screens.rules;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProjectRulesViewModel_HiltModules {
  private ProjectRulesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProjectRulesViewModel.class)
    public abstract ViewModel binds(ProjectRulesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProjectRulesViewModel.class)
    public static boolean provide() {
      // The value is always true; only the presence of the key matters.
      return true;
    }
  }
}
