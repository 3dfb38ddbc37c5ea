/*
 * Registers MainViewModel with Hilt using two Dagger modules keyed by the same class: BindsModule
 * adds the instance to a map of ViewModel values, and KeyModule adds true to a map of booleans.
 */
package com.dravidex.app.ui.screens.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Статические Hilt-модули для MainViewModel.
 */
public final class MainViewModel_HiltModules {
    private MainViewModel_HiltModules() {}

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        /**
         * Pure upcast; Dagger supplies the MainViewModel from its own binding for that class.
         */
        @Binds
        @IntoMap
        @LazyClassKey(MainViewModel.class)
        public abstract ViewModel binds(MainViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(MainViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
