/*
 * Supplies Hilt with the Room database and its DAOs, plus the backend HTTP stack. The OkHttp
 * client, with an error interceptor and debug-only body logging, feeds the backend-named Retrofit,
 * whose Gson carries the ApiResponse deserializer; BackendApi is created from that Retrofit. Every
 * provider is @Singleton, so one database, one client and one API proxy serve the whole app.
 */
package com.dravidex.app.di

import android.content.Context
import android.content.pm.ApplicationInfo

import androidx.room.Room

import com.dravidex.app.data.local.DraviDexDatabase
import com.dravidex.app.data.local.MIGRATION_1_2
import com.dravidex.app.data.local.dao.PositionDao
import com.dravidex.app.data.local.dao.TransactionDao
import com.dravidex.app.data.local.dao.UserDao
import com.dravidex.app.data.local.dao.WalletDao
import com.dravidex.app.data.remote.ApiResponseDeserializer
import com.dravidex.app.data.remote.NetworkErrorInterceptor
import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.remote.dto.ApiResponse
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Installed in SingletonComponent, so what it provides lives as long as the application.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** 后台 backend 的根地址；系统属性 dravidex.backend.url 可改指他处。 */
    val BACKEND_BASE_URL: String
        get() = System.getProperty("dravidex.backend.url", "https://www.backend.example/")

    /**
     * Opens the database file crypto_trade_db; MIGRATION_1_2 lets a version 1 file upgrade in
     * place, and since no destructive fallback is set, Room throws if it meets a version gap with
     * no migration path.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): DraviDexDatabase =
        Room.databaseBuilder(
            context,
            DraviDexDatabase::class.java,
            "crypto_trade_db"
        ).addMigrations(MIGRATION_1_2).build()

    /**
     * This provider and the DAO providers below all take the single database, so each DAO comes
     * from the same database instance.
     */
    @Provides
    @Singleton
    fun provideUserDao(database: DraviDexDatabase): UserDao = database.userDao()

    @Provides
    @Singleton
    fun provideWalletDao(database: DraviDexDatabase): WalletDao = database.walletDao()

    @Provides
    @Singleton
    fun provideTransactionDao(database: DraviDexDatabase): TransactionDao = database.transactionDao()

    @Provides
    @Singleton
    fun providePositionDao(database: DraviDexDatabase): PositionDao = database.positionDao()

    /**
     * Application interceptors run in the order added: NetworkErrorInterceptor sees each request
     * before the logger and each response after it. Connect, read and write timeouts are 15
     * seconds each, counted separately.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(@ApplicationContext context: Context): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(NetworkErrorInterceptor())
        // Bodies carry the session token and balances, so only a debuggable build logs them.
        .addInterceptor(HttpLoggingInterceptor().apply {
            // The and binds tighter than !=, so this tests the FLAG_DEBUGGABLE bit alone; NONE
            // writes no log lines at all.
            level = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        })
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /** backend 的 Retrofit 实例（给 BackendApi 用）。 */
    @Provides
    @Singleton
    @Named("backend")
    fun provideBackendRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // JSON read as ApiResponse goes through ApiResponseDeserializer instead of Gson's
        // reflective field binding.
        val gson = GsonBuilder()
            .registerTypeAdapter(ApiResponse::class.java, ApiResponseDeserializer())
            .create()
        // Retrofit rejects a base URL that does not end in a slash, so an override via the system
        // property needs one; the property is read only once, when this singleton is built.
        return Retrofit.Builder()
            .baseUrl(BACKEND_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * Retrofit.create returns a proxy of BackendApi whose calls run through the backend-named
     * Retrofit and its OkHttp client.
     */
    @Provides
    @Singleton
    fun provideBackendApi(@Named("backend") retrofit: Retrofit): BackendApi =
        retrofit.create(BackendApi::class.java)
}
