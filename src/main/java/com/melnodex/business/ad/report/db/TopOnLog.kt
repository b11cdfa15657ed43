/*
 * Stores one log text as a row in the Room table TopOnLog, and lets that row be passed between
 * Android components as a Parcelable.
 */
package com.melnodex.business.ad.report.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TopOnLog")
data class TopOnLog(
@PrimaryKey(autoGenerate = true)
val id:Int = 0,
@ColumnInfo(name = "content")
var content:String? = ""
):Parcelable {
companion object CREATOR : Parcelable.Creator<TopOnLog> {
    override fun createFromParcel(parcel: Parcel): TopOnLog {
        return TopOnLog(
            parcel.readInt(),
           parcel.readString()
        )
    }

    override fun newArray(size: Int): Array<TopOnLog?> {
        return arrayOfNulls(size)
    }
}
override fun describeContents(): Int {
    return 0
}

override fun writeToParcel(out: Parcel, flags: Int) {
    // The write order, id then content, must match the read order in createFromParcel, or the
    // fields are read back wrong.
    out.writeInt(id)
    out.writeString(content)
}
}
