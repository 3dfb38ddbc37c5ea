/*
 * Upgrades schema 1 to 2 by adding positions.settled. DEFAULT 0 leaves every existing position
 * open for PositionDao's settled = 0 queries.
 */
@file:JvmName("DraviDexDatabaseKt")

package com.dravidex.app.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE positions ADD COLUMN settled INTEGER NOT NULL DEFAULT 0"
        )
    }
}
