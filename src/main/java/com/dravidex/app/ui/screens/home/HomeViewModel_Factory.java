/*
 * Builds HomeViewModel instances for Dagger from five providers, one for each constructor
 * argument. The constructor and create only store the providers. Each get call resolves all five
 * and passes them to newInstance, which calls the view model constructor directly. Callers that
 * already hold the dependencies can use newInstance and skip the providers.
 */
package com.dravidex.app.ui.screens.home;

import com.dravidex.app.data.realtime.BiquoteRealtimeSource;
import com.dravidex.app.data.repository.UserRepositoryImpl;
import com.dravidex.app.domain.repository.CoinRepository;
import com.dravidex.app.domain.repository.ConfigRepository;
import com.dravidex.app.domain.repository.VkWalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<CoinRepository> coinRepositoryProvider;

  /**
   * Typed on the concrete UserRepositoryImpl, so the graph needs a binding for that class itself,
   * not only for an interface.
   */
  private final Provider<UserRepositoryImpl> userRepositoryProvider;

  private final Provider<VkWalletRepository> vkWalletRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<BiquoteRealtimeSource> realtimeSourceProvider;

  public HomeViewModel_Factory(Provider<CoinRepository> coinRepositoryProvider,
      Provider<UserRepositoryImpl> userRepositoryProvider,
      Provider<VkWalletRepository> vkWalletRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<BiquoteRealtimeSource> realtimeSourceProvider) {
    this.coinRepositoryProvider = coinRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.vkWalletRepositoryProvider = vkWalletRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.realtimeSourceProvider = realtimeSourceProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are asked again on every call, so each get returns a new view model; whether
    // the repositories are shared between calls depends on how they are scoped. Java evaluates the
    // arguments left to right, in newInstance parameter order.
    return newInstance(coinRepositoryProvider.get(), userRepositoryProvider.get(), vkWalletRepositoryProvider.get(), configRepositoryProvider.get(), realtimeSourceProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<CoinRepository> coinRepositoryProvider,
      Provider<UserRepositoryImpl> userRepositoryProvider,
      Provider<VkWalletRepository> vkWalletRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<BiquoteRealtimeSource> realtimeSourceProvider) {
    return new HomeViewModel_Factory(coinRepositoryProvider, userRepositoryProvider, vkWalletRepositoryProvider, configRepositoryProvider, realtimeSourceProvider);
  }

  public static HomeViewModel newInstance(CoinRepository coinRepository,
      UserRepositoryImpl userRepository, VkWalletRepository vkWalletRepository,
      ConfigRepository configRepository, BiquoteRealtimeSource realtimeSource) {
    // Each argument goes to the constructor unchanged and in the same position.
    return new HomeViewModel(coinRepository, userRepository, vkWalletRepository, configRepository, realtimeSource);
  }
}
