/*
 * Registers MarketViewModel with Hilt through two Dagger modules that share one class key: one
 * binds the instance into a map of ViewModel values, the other contributes a true entry to a map
 * of booleans.
 */
package com.dravidex.app.ui.screens.market;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Статические Hilt-модули для MarketViewModel.
 */
public final class MarketViewModel_HiltModules {
    private MarketViewModel_HiltModules() {}

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        /**
         * Only upcasts; the MarketViewModel instance comes from the existing Dagger binding for
         * that class.
         */
        @Binds
        @IntoMap
        @LazyClassKey(MarketViewModel.class)
        public abstract ViewModel binds(MarketViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(MarketViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
