/*
 * Room database holding only the actas table, with Converters for its enum columns, reached
 * through one lazily built instance per process.
 */
package com.ralnevel.personeros.data.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities     = [ActaEscrutinioEntity::class],
    version      = 1,
    exportSchema = true,
)
@TypeConverters(Converters::class)
abstract class ActaRoomDatabase : RoomDatabase() {

    abstract fun actaDao(): ActaDao

    companion object {
        @Volatile private var INSTANCE: ActaRoomDatabase? = null

        /**
         * Double-checked locking: the Volatile field publishes the built instance, and the second
         * null check inside synchronized stops two threads from each building one.
         * applicationContext keeps an Activity from being retained.
         */
        fun getInstance(ctx: Context): ActaRoomDatabase = INSTANCE ?: synchronized(this) {
            // If the version changes and no migration is supplied, the destructive fallback drops
            // and recreates the tables, and their rows are lost.
            INSTANCE ?: Room.databaseBuilder(ctx.applicationContext, ActaRoomDatabase::class.java, "personeros_actas_v1.db")
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
        }
    }
}
