/*
 * Registers HomeViewModel with Hilt using two Dagger modules under the same class key: one binds
 * the instance into a map of ViewModel values, the other adds a true entry to a map of booleans.
 */
package com.dravidex.app.ui.screens.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Статические Hilt-модули для HomeViewModel.
 */
public final class HomeViewModel_HiltModules {
    private HomeViewModel_HiltModules() {}

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        /**
         * Upcast only; the HomeViewModel instance is built by the existing Dagger binding for that
         * class.
         */
        @Binds
        @IntoMap
        @LazyClassKey(HomeViewModel.class)
        public abstract ViewModel binds(HomeViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(HomeViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
