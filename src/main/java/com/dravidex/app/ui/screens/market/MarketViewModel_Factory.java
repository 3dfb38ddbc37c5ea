/*
 * Creates MarketViewModel for Dagger from eight providers: a SavedStateHandle, six repositories
 * and a realtime quote source. Neither the constructor nor create resolves anything; they only
 * keep the providers. Each get call resolves all eight in order and passes them to newInstance,
 * which calls the MarketViewModel constructor. Code that already holds the dependencies can call
 * newInstance directly. The provider fields, the parameters of create and newInstance, and the
 * constructor call all list the dependencies in one order, so adding or removing a dependency
 * means changing every one of these lists together.
 */
package com.dravidex.app.ui.screens.market;

import androidx.lifecycle.SavedStateHandle;

import com.dravidex.app.data.realtime.BiquoteRealtimeSource;
import com.dravidex.app.domain.repository.CoinRepository;
import com.dravidex.app.domain.repository.ConfigRepository;
import com.dravidex.app.domain.repository.PositionRepository;
import com.dravidex.app.domain.repository.UserRepository;
import com.dravidex.app.domain.repository.VkWalletRepository;
import com.dravidex.app.domain.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarketViewModel_Factory implements Factory<MarketViewModel> {
  /**
   * The SavedStateHandle is the only argument tied to one view model instance rather than shared
   * application data, which is why it comes first and is resolved freshly inside get.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<CoinRepository> coinRepositoryProvider;

  /**
   * This factory asks for the UserRepository interface, unlike HomeViewModel_Factory, which takes
   * the concrete UserRepositoryImpl.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<PositionRepository> positionRepositoryProvider;

  private final Provider<VkWalletRepository> vkWalletRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<BiquoteRealtimeSource> realtimeSourceProvider;

  public MarketViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CoinRepository> coinRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<PositionRepository> positionRepositoryProvider,
      Provider<VkWalletRepository> vkWalletRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<BiquoteRealtimeSource> realtimeSourceProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.coinRepositoryProvider = coinRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.positionRepositoryProvider = positionRepositoryProvider;
    this.vkWalletRepositoryProvider = vkWalletRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.realtimeSourceProvider = realtimeSourceProvider;
  }

  @Override
  public MarketViewModel get() {
    // The eight providers are resolved left to right in newInstance parameter order; if one
    // throws, no view model is built and the exception reaches the caller of get.
    return newInstance(savedStateHandleProvider.get(), coinRepositoryProvider.get(), userRepositoryProvider.get(), walletRepositoryProvider.get(), positionRepositoryProvider.get(), vkWalletRepositoryProvider.get(), configRepositoryProvider.get(), realtimeSourceProvider.get());
  }

  /**
   * Only wraps the providers in a new factory, so nothing is resolved until get is called.
   */
  public static MarketViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CoinRepository> coinRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<PositionRepository> positionRepositoryProvider,
      Provider<VkWalletRepository> vkWalletRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<BiquoteRealtimeSource> realtimeSourceProvider) {
    return new MarketViewModel_Factory(savedStateHandleProvider, coinRepositoryProvider, userRepositoryProvider, walletRepositoryProvider, positionRepositoryProvider, vkWalletRepositoryProvider, configRepositoryProvider, realtimeSourceProvider);
  }

  /**
   * Plain constructor call with no providers involved, so every argument must already be built.
   */
  public static MarketViewModel newInstance(SavedStateHandle savedStateHandle,
      CoinRepository coinRepository, UserRepository userRepository,
      WalletRepository walletRepository, PositionRepository positionRepository,
      VkWalletRepository vkWalletRepository, ConfigRepository configRepository,
      BiquoteRealtimeSource realtimeSource) {
    return new MarketViewModel(savedStateHandle, coinRepository, userRepository, walletRepository, positionRepository, vkWalletRepository, configRepository, realtimeSource);
  }
}
