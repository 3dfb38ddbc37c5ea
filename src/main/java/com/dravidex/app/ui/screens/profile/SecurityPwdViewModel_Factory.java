/*
 * Builds SecurityPwdViewModel instances for Dagger by taking a VkWalletRepository from the held
 * provider and passing it to the constructor. create() wraps a provider in a new factory, and
 * newInstance() builds straight from a repository that has already been resolved.
 */
package com.dravidex.app.ui.screens.profile;

import com.dravidex.app.domain.repository.VkWalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityPwdViewModel_Factory implements Factory<SecurityPwdViewModel> {
  private final Provider<VkWalletRepository> vkWalletRepositoryProvider;

  public SecurityPwdViewModel_Factory(
      Provider<VkWalletRepository> vkWalletRepositoryProvider) {
    this.vkWalletRepositoryProvider = vkWalletRepositoryProvider;
  }

  @Override
  public SecurityPwdViewModel get() {
    // The repository is resolved lazily here rather than when the factory is built, so creating
    // the factory does not build the repository; each get() makes a new view model.
    return newInstance(vkWalletRepositoryProvider.get());
  }

  public static SecurityPwdViewModel_Factory create(
      Provider<VkWalletRepository> vkWalletRepositoryProvider) {
    return new SecurityPwdViewModel_Factory(vkWalletRepositoryProvider);
  }

  public static SecurityPwdViewModel newInstance(VkWalletRepository vkWalletRepository) {
    return new SecurityPwdViewModel(vkWalletRepository);
  }
}
