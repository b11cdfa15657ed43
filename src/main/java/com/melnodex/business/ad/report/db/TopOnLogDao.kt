/*
 * Room accessor for TopOnLog rows: it reads a limited batch and the row count through suspend
 * calls, and inserts or deletes single rows on the calling thread.
 */
package com.melnodex.business.ad.report.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TopOnLogDao{
    @Query("select * from TopOnLog limit :count")
    suspend fun queryLogs(count :Int):List<TopOnLog>

    @Query("select count(*) from TopOnLog ")
    suspend fun countLogs():Int

    @Insert
    fun insertLog(log: TopOnLog)

    @Delete
    fun delete(log: TopOnLog)
}
