/*
 * Registers AuthViewModel with Hilt through two Dagger modules that share one class key:
 * BindsModule puts the view model into a map of ViewModel values, and KeyModule puts a true flag
 * into a map of booleans.
 */
package com.dravidex.app.ui.screens.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Статические Hilt-модули для AuthViewModel.
 */
public final class AuthViewModel_HiltModules {
    private AuthViewModel_HiltModules() {}

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        /**
         * Binds only upcasts; the AuthViewModel instance comes from whatever binding Dagger
         * already has for that class.
         */
        @Binds
        @IntoMap
        @LazyClassKey(AuthViewModel.class)
        public abstract ViewModel binds(AuthViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(AuthViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
