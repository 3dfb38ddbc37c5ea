/*
 * Creates MainViewModel for Dagger from two providers, a wallet repository and a config
 * repository. The providers are stored at construction and resolved only when get runs;
 * newInstance builds the view model straight from ready values.
 */
package com.dravidex.app.ui.screens.main;

import com.dravidex.app.domain.repository.ConfigRepository;
import com.dravidex.app.domain.repository.VkWalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<VkWalletRepository> repoProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  public MainViewModel_Factory(Provider<VkWalletRepository> repoProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.repoProvider = repoProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Both providers are queried on each call, so every get produces a separate MainViewModel.
    return newInstance(repoProvider.get(), configRepositoryProvider.get());
  }

  public static MainViewModel_Factory create(Provider<VkWalletRepository> repoProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new MainViewModel_Factory(repoProvider, configRepositoryProvider);
  }

  public static MainViewModel newInstance(VkWalletRepository repo,
      ConfigRepository configRepository) {
    return new MainViewModel(repo, configRepository);
  }
}
