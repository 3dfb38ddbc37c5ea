/*
 * Builds MyReferralsViewModel instances for Dagger by taking a UserRepository from the held
 * provider and passing it to the constructor. create() wraps a provider in a new factory, and
 * newInstance() builds straight from a repository that has already been resolved.
 */
package com.dravidex.app.ui.screens.profile;

import com.dravidex.app.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyReferralsViewModel_Factory implements Factory<MyReferralsViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public MyReferralsViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public MyReferralsViewModel get() {
    // The provider is queried on every call, so repeated get() calls give separate view models;
    // whether they share one repository depends on the provider's binding.
    return newInstance(userRepositoryProvider.get());
  }

  public static MyReferralsViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new MyReferralsViewModel_Factory(userRepositoryProvider);
  }

  public static MyReferralsViewModel newInstance(UserRepository userRepository) {
    return new MyReferralsViewModel(userRepository);
  }
}
