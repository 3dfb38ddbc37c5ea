/*
 * Declares the Room database over the users, wallets, transactions and positions tables and
 * exposes one DAO per table.
 */
package com.dravidex.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dravidex.app.data.local.dao.PositionDao
import com.dravidex.app.data.local.dao.TransactionDao
import com.dravidex.app.data.local.dao.UserDao
import com.dravidex.app.data.local.dao.WalletDao
import com.dravidex.app.data.local.entity.PositionEntity
import com.dravidex.app.data.local.entity.TransactionEntity
import com.dravidex.app.data.local.entity.UserEntity
import com.dravidex.app.data.local.entity.WalletEntity

@Database(
    entities = [
        UserEntity::class,
        WalletEntity::class,
        TransactionEntity::class,
        PositionEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class DraviDexDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun walletDao(): WalletDao
    abstract fun transactionDao(): TransactionDao
    abstract fun positionDao(): PositionDao
}
