/*
 * A big-cover holder with its own layout that only changes how the follow state looks. When
 * followed, the button shows the followed label in one colour and hides the icon; otherwise it
 * shows the follow label in another colour and shows the icon.
 */
package com.melnodex.business.theater.view.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melnodex.zhuiju.R
import unnamed.ResUtils

class TheaterSearchHolder(itemView: View, jumpFrom: String) : TheaterBigCoverHolder(itemView, jumpFrom) {

    companion object {
        fun create(layoutInflater: LayoutInflater, viewGroup: ViewGroup, jumpFrom: String): TheaterSearchHolder {
            val itemView = layoutInflater.inflate(R.layout.bs, viewGroup, false)
            return TheaterSearchHolder(itemView, jumpFrom)
        }
    }

    /**
     * The fields collectText and followIcon come from TheaterBigCoverHolder; this override only
     * sets text, colour and icon visibility.
     */
    override fun updateFollowState(isFollow: Boolean) {
        if (isFollow) {
            collectText.text = "已追"
            collectText.setTextColor(ResUtils.getColor(R.color.b2))
            followIcon.visibility = View.GONE
        } else {
            collectText.text = "追"
            collectText.setTextColor(ResUtils.getColor(R.color.aw))
            followIcon.visibility = View.VISIBLE
        }
    }



}
