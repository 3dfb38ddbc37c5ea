/*
 * Registers PositionsViewModel with Hilt using two Dagger modules keyed by the same class:
 * BindsModule maps the class to the view model instance, and KeyModule maps the same class to true
 * in a map of booleans.
 */
package com.dravidex.app.ui.screens.positions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Статические Hilt-модули для PositionsViewModel.
 */
public final class PositionsViewModel_HiltModules {
    private PositionsViewModel_HiltModules() {}

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        /**
         * Upcast only; the PositionsViewModel instance is built by its existing Dagger binding.
         */
        @Binds
        @IntoMap
        @LazyClassKey(PositionsViewModel.class)
        public abstract ViewModel binds(PositionsViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(PositionsViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
