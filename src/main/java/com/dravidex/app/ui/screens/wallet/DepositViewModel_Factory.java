/*
 * Builds DepositViewModel objects for Dagger. Each get call asks the stored provider for a
 * VkWalletRepository and passes it to newInstance, which calls the constructor directly.
 */
package com.dravidex.app.ui.screens.wallet;

import com.dravidex.app.domain.repository.VkWalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DepositViewModel_Factory implements Factory<DepositViewModel> {
  /**
   * This provider is queried once per get call, so no repository is resolved until a view model is
   * built.
   */
  private final Provider<VkWalletRepository> repoProvider;

  public DepositViewModel_Factory(Provider<VkWalletRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public DepositViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * This static entry point does the same as the constructor.
   */
  public static DepositViewModel_Factory create(Provider<VkWalletRepository> repoProvider) {
    return new DepositViewModel_Factory(repoProvider);
  }

  public static DepositViewModel newInstance(VkWalletRepository repo) {
    return new DepositViewModel(repo);
  }
}
