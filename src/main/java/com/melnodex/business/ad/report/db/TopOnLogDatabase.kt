/*
 * Opens one shared Room database file for TopOnLog rows when the companion is first used, and
 * getDatabase hands out that instance.
 */
package com.melnodex.business.ad.report.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import unnamed.AppGlobals

@Database(entities = [TopOnLog::class],version = 1,exportSchema = false)
abstract class TopOnLogDatabase : RoomDatabase() {

    abstract fun getDao(): TopOnLogDao

    companion object {
        private var instance:TopOnLogDatabase

        /**
         * Runs on first access to the companion, so AppGlobals must already return the application
         * by then.
         */
        init {
            instance = Room.databaseBuilder(
                AppGlobals.getApplication(),
                TopOnLogDatabase::class.java,
                "db_topon_log"
            )
                .allowMainThreadQueries()
                .addCallback(object :Callback(){

                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })
                .fallbackToDestructiveMigration()
                .build()

        }

        /**
         * 获取单例实例
         */
        fun getDatabase(): TopOnLogDatabase {
            return instance
        }
    }
}
