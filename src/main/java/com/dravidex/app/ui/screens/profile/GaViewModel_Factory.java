/*
 * Builds GaViewModel instances for Dagger by taking a UserRepository from the held provider and
 * passing it to the constructor. create() wraps a provider in a new factory, and newInstance()
 * builds straight from a repository that has already been resolved.
 */
package com.dravidex.app.ui.screens.profile;

import com.dravidex.app.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GaViewModel_Factory implements Factory<GaViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public GaViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public GaViewModel get() {
    // The repository is fetched on each call rather than once in the constructor, so every get()
    // returns a new view model.
    return newInstance(userRepositoryProvider.get());
  }

  public static GaViewModel_Factory create(Provider<UserRepository> userRepositoryProvider) {
    return new GaViewModel_Factory(userRepositoryProvider);
  }

  public static GaViewModel newInstance(UserRepository userRepository) {
    return new GaViewModel(userRepository);
  }
}
