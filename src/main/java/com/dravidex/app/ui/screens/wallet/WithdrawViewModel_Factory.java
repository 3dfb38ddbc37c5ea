/*
 * Builds WithdrawViewModel objects for Dagger. Each get call takes a VkWalletRepository from the
 * stored provider and hands it to newInstance, which invokes the constructor directly.
 */
package com.dravidex.app.ui.screens.wallet;

import com.dravidex.app.domain.repository.VkWalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WithdrawViewModel_Factory implements Factory<WithdrawViewModel> {
  /**
   * This provider is resolved per get call rather than at factory construction.
   */
  private final Provider<VkWalletRepository> repoProvider;

  public WithdrawViewModel_Factory(Provider<VkWalletRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public WithdrawViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * This static method is equivalent to calling the constructor; it exists as a static entry
   * point.
   */
  public static WithdrawViewModel_Factory create(Provider<VkWalletRepository> repoProvider) {
    return new WithdrawViewModel_Factory(repoProvider);
  }

  public static WithdrawViewModel newInstance(VkWalletRepository repo) {
    return new WithdrawViewModel(repo);
  }
}
