/*
 * Builds WalletDetailViewModel objects for Dagger from two dependencies, a VkWalletRepository and
 * a CoinRepository. Each get call asks both providers for a current value, wallet repository
 * first, and passes the two values to newInstance, which invokes the constructor with that same
 * argument order.
 */
package com.dravidex.app.ui.screens.wallet;

import com.dravidex.app.domain.repository.CoinRepository;
import com.dravidex.app.domain.repository.VkWalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletDetailViewModel_Factory implements Factory<WalletDetailViewModel> {
  private final Provider<VkWalletRepository> repoProvider;

  private final Provider<CoinRepository> coinRepositoryProvider;

  /**
   * Both providers are kept unresolved here, and neither is queried until get runs.
   */
  public WalletDetailViewModel_Factory(Provider<VkWalletRepository> repoProvider,
      Provider<CoinRepository> coinRepositoryProvider) {
    this.repoProvider = repoProvider;
    this.coinRepositoryProvider = coinRepositoryProvider;
  }

  @Override
  public WalletDetailViewModel get() {
    return newInstance(repoProvider.get(), coinRepositoryProvider.get());
  }

  public static WalletDetailViewModel_Factory create(Provider<VkWalletRepository> repoProvider,
      Provider<CoinRepository> coinRepositoryProvider) {
    return new WalletDetailViewModel_Factory(repoProvider, coinRepositoryProvider);
  }

  /**
   * Arguments must follow the constructor's order, wallet repository then coin repository. The two
   * parameters have different types, so swapping them fails to compile rather than misbinding.
   */
  public static WalletDetailViewModel newInstance(VkWalletRepository repo,
      CoinRepository coinRepository) {
    return new WalletDetailViewModel(repo, coinRepository);
  }
}
