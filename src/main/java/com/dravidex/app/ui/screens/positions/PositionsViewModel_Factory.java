/*
 * Produces PositionsViewModel for Dagger from five providers covering users, positions, coins and
 * wallets. The stored providers are resolved only inside get, which hands the results to
 * newInstance, and newInstance calls the constructor directly. Position storage arrives twice,
 * once as the PositionRepository interface and once as the concrete PositionRepositoryImpl.
 */
package com.dravidex.app.ui.screens.positions;

import com.dravidex.app.data.repository.PositionRepositoryImpl;
import com.dravidex.app.domain.repository.CoinRepository;
import com.dravidex.app.domain.repository.PositionRepository;
import com.dravidex.app.domain.repository.UserRepository;
import com.dravidex.app.domain.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PositionsViewModel_Factory implements Factory<PositionsViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PositionRepository> positionRepositoryProvider;

  /**
   * The concrete PositionRepositoryImpl is requested next to the interface, so the view model gets
   * two references, which may or may not be one object, depending on how the interface is bound.
   */
  private final Provider<PositionRepositoryImpl> positionRepoImplProvider;

  private final Provider<CoinRepository> coinRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  public PositionsViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<PositionRepository> positionRepositoryProvider,
      Provider<PositionRepositoryImpl> positionRepoImplProvider,
      Provider<CoinRepository> coinRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.positionRepositoryProvider = positionRepositoryProvider;
    this.positionRepoImplProvider = positionRepoImplProvider;
    this.coinRepositoryProvider = coinRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public PositionsViewModel get() {
    // All five providers are queried on each call in parameter order, so every get builds a fresh
    // view model.
    return newInstance(userRepositoryProvider.get(), positionRepositoryProvider.get(), positionRepoImplProvider.get(), coinRepositoryProvider.get(), walletRepositoryProvider.get());
  }

  public static PositionsViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<PositionRepository> positionRepositoryProvider,
      Provider<PositionRepositoryImpl> positionRepoImplProvider,
      Provider<CoinRepository> coinRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new PositionsViewModel_Factory(userRepositoryProvider, positionRepositoryProvider, positionRepoImplProvider, coinRepositoryProvider, walletRepositoryProvider);
  }

  /**
   * Arguments pass to the constructor unchanged and in the same positions.
   */
  public static PositionsViewModel newInstance(UserRepository userRepository,
      PositionRepository positionRepository, PositionRepositoryImpl positionRepoImpl,
      CoinRepository coinRepository, WalletRepository walletRepository) {
    return new PositionsViewModel(userRepository, positionRepository, positionRepoImpl, coinRepository, walletRepository);
  }
}
