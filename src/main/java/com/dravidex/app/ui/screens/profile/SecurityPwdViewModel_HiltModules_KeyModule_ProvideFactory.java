/*
 * Dagger factory that hands out the boolean from SecurityPwdViewModel_HiltModules.KeyModule, boxed
 * by get(), through one shared factory instance.
 */
package com.dravidex.app.ui.screens.profile;

import dagger.internal.Factory;

public final class SecurityPwdViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SecurityPwdViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SecurityPwdViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created when create() first loads this class, and JVM class
   * initialization guarantees that only one instance is built, even across threads.
   */
  private static final class InstanceHolder {
    private static final SecurityPwdViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SecurityPwdViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
