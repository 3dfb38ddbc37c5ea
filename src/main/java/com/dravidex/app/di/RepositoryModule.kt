/*
 * Maps each of seven domain repository interfaces to its data-layer implementation, so code that
 * injects UserRepository or the others receives the Impl classes. @Binds only aliases types, so
 * Hilt must be able to build each Impl itself. With @Singleton on every binding, the app shares
 * one instance of each repository.
 */
package com.dravidex.app.di

import com.dravidex.app.data.repository.CoinRepositoryImpl
import com.dravidex.app.data.repository.ConfigRepositoryImpl
import com.dravidex.app.data.repository.PositionRepositoryImpl
import com.dravidex.app.data.repository.TransactionRepositoryImpl
import com.dravidex.app.data.repository.UserRepositoryImpl
import com.dravidex.app.data.repository.VkWalletRepositoryImpl
import com.dravidex.app.data.repository.WalletRepositoryImpl
import com.dravidex.app.domain.repository.CoinRepository
import com.dravidex.app.domain.repository.ConfigRepository
import com.dravidex.app.domain.repository.PositionRepository
import com.dravidex.app.domain.repository.TransactionRepository
import com.dravidex.app.domain.repository.UserRepository
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.domain.repository.WalletRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    /**
     * Singleton scope means every caller, and the preference edits built from it, work with one
     * UserRepositoryImpl and its key fields.
     */
    @Binds
    @Singleton
    abstract fun bindUserRepository(impl: UserRepositoryImpl): UserRepository

    @Binds
    @Singleton
    abstract fun bindWalletRepository(impl: WalletRepositoryImpl): WalletRepository

    @Binds
    @Singleton
    abstract fun bindCoinRepository(impl: CoinRepositoryImpl): CoinRepository

    @Binds
    @Singleton
    abstract fun bindTransactionRepository(impl: TransactionRepositoryImpl): TransactionRepository

    @Binds
    @Singleton
    abstract fun bindPositionRepository(impl: PositionRepositoryImpl): PositionRepository

    @Binds
    @Singleton
    abstract fun bindConfigRepository(impl: ConfigRepositoryImpl): ConfigRepository

    /**
     * VkWalletRepository is bound apart from WalletRepository, each to its own singleton
     * implementation.
     */
    @Binds
    @Singleton
    abstract fun bindVkWalletRepository(impl: VkWalletRepositoryImpl): VkWalletRepository
}
