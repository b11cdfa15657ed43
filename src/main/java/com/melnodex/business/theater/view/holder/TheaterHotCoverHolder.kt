/*
 * Reuses all of TheaterBigCoverHolder's binding, playback and analytics unchanged, only inflating
 * a different item layout, bq, through its own create factory.
 */
package com.melnodex.business.theater.view.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melnodex.zhuiju.R

class TheaterHotCoverHolder(
    itemView: View,
    jumpFrom: String,
    tabTitle: String
) : TheaterBigCoverHolder(itemView, jumpFrom, tabTitle) {

    companion object {

        fun create(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup,
            jumpFrom: String,
            tabTitle: String
        ): BaseTheaterObserverHolder {

            return TheaterHotCoverHolder(
                layoutInflater.inflate(R.layout.bq, viewGroup, false),
                jumpFrom,
                tabTitle
            )
        }
    }
}
