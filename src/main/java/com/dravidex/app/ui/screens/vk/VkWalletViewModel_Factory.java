/*
 * Creates VkWalletViewModel instances for Dagger. The factory keeps one provider for each
 * constructor dependency. On each get() it takes a value from both providers and passes them to
 * the constructor through newInstance.
 */
package com.dravidex.app.ui.screens.vk;

import com.dravidex.app.domain.repository.CoinRepository;
import com.dravidex.app.domain.repository.VkWalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VkWalletViewModel_Factory implements Factory<VkWalletViewModel> {
  private final Provider<VkWalletRepository> vkWalletRepositoryProvider;

  private final Provider<CoinRepository> coinRepositoryProvider;

  public VkWalletViewModel_Factory(Provider<VkWalletRepository> vkWalletRepositoryProvider,
      Provider<CoinRepository> coinRepositoryProvider) {
    this.vkWalletRepositoryProvider = vkWalletRepositoryProvider;
    this.coinRepositoryProvider = coinRepositoryProvider;
  }

  @Override
  public VkWalletViewModel get() {
    // The providers are read on every call, not once in the constructor, so each ViewModel
    // receives whatever the providers return at that moment.
    return newInstance(vkWalletRepositoryProvider.get(), coinRepositoryProvider.get());
  }

  public static VkWalletViewModel_Factory create(
      Provider<VkWalletRepository> vkWalletRepositoryProvider,
      Provider<CoinRepository> coinRepositoryProvider) {
    return new VkWalletViewModel_Factory(vkWalletRepositoryProvider, coinRepositoryProvider);
  }

  /**
   * This is static, so code that already holds both repositories can build the ViewModel without a
   * factory or providers.
   */
  public static VkWalletViewModel newInstance(VkWalletRepository vkWalletRepository,
      CoinRepository coinRepository) {
    return new VkWalletViewModel(vkWalletRepository, coinRepository);
  }
}
