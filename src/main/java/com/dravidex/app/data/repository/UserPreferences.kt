package com.dravidex.app.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The session store: UserRepositoryImpl keeps the auth token and current user id here.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")
