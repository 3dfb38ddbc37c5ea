/*
 * Builds ProjectRulesViewModel instances for Dagger by taking a ConfigRepository from the held
 * provider and passing it to the constructor. create() wraps a provider in a new factory, and
 * newInstance() builds straight from a repository that has already been resolved.
 */
package com.dravidex.app.ui.screens.rules;

import com.dravidex.app.domain.repository.ConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProjectRulesViewModel_Factory implements Factory<ProjectRulesViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  public ProjectRulesViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public ProjectRulesViewModel get() {
    // The repository is resolved lazily here rather than when the factory is built, so creating
    // the factory does not build the repository; each get() makes a new view model.
    return newInstance(configRepositoryProvider.get());
  }

  public static ProjectRulesViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider) {
    return new ProjectRulesViewModel_Factory(configRepositoryProvider);
  }

  public static ProjectRulesViewModel newInstance(ConfigRepository configRepository) {
    return new ProjectRulesViewModel(configRepository);
  }
}
