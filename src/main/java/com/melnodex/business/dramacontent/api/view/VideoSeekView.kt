/*
 * Shows video progress as a seek bar that the code treats as a 0–100 percentage, and turns drags
 * into positions in the same unit as the duration. setDuration must get a positive value before
 * setProgress or the drag time tip do anything; positions become percentages via
 * position*100/duration and go back via percent*duration/100. While the user drags, a tip layout
 * shows current and total time as mm:ss; on release the tip hides and the computed position goes
 * to seekBarChanged. updateSeekBarUi switches between a 4dp style used while playing or dragging
 * and a 2dp style otherwise. Time-text and style updates are posted to the main-thread handler.
 */
package com.melnodex.business.dramacontent.api.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.melnodex.zhuiju.R
import java.lang.reflect.Field
import unnamed.DensityUtils
import unnamed.MainThreadExecutor
import unnamed.ResIds
import unnamed.ResUtils

/**
 * 视频播放进度条
 *
 */

class VideoSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Stays 0 until setDuration, and while it is 0 no progress conversion takes place.
     */
    private var duration: Long = 0
    /**
     * Gets the target position when a drag ends; it is 0 if the duration is still 0.
     */
    var seekBarChanged : ((Long) -> Unit)? = null

    private fun initView(context: Context) {
        inflate(context, R.layout.k9, this)
        // Touches anywhere in the container are passed to the seek bar, which widens its touch
        // area; returns false when the seek bar isn't found.
        findViewById<LinearLayout>(ResIds.id.ll_seek_container)?.setOnTouchListener { _, event ->
            val seekBar = findViewById<SeekBar>(ResIds.id.video_seekbar)
            seekBar?.onTouchEvent(event) ?: false
        }
        findViewById<SeekBar>(ResIds.id.video_seekbar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (duration > 0) {
                    // Int times Long gives a Long, e.g. progress 25 with duration 120000 gives
                    // 30000, shown as 00:30.
                    val progressLong = progress * duration / 100
                    updateTime(progressLong, duration)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                findViewById<LinearLayout>(ResIds.id.seek_tip_layout)?.let {
                    if (it.visibility != VISIBLE) it.visibility = VISIBLE
                }
                // Dragging uses the thick, 4dp style.
                updateSeekBarUi(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewById<LinearLayout>(ResIds.id.seek_tip_layout)?.let {
                    if (it.visibility == VISIBLE) it.visibility = GONE
                }
                // Values outside 0..100 are not reported.
                if (seekBar!!.progress in 0..100) {
                    val progressLong = seekBar.progress * duration / 100
                    seekBarChanged?.invoke(progressLong)
                }
            }
        })
    }

    init {
        initView(context)
    }

    fun setDuration(duration: Long) {
        this.duration = duration
        findViewById<LinearLayout>(ResIds.id.seek_tip_layout)?.let {
            if (it.visibility == VISIBLE) it.visibility = GONE
        }
        // Also sets the thin, 2dp style.
        updateSeekBarUi()
    }

    fun reset() {
        findViewById<LinearLayout>(ResIds.id.seek_tip_layout)?.let {
            if (it.visibility == VISIBLE) it.visibility = GONE
        }
        // Reset leaves the bar full at 100, with the thin style.
        findViewById<SeekBar>(ResIds.id.video_seekbar)?.progress = 100
        updateSeekBarUi()
    }

    fun setPlayStatus(isPlaying: Boolean = false) {
        updateSeekBarUi(isPlaying)
    }

    fun setProgress(progress: Int) {
        try {
            if (duration > 0) {
                // E.g. position 45000 of duration 180000: 4500000 / 180000 = 25.
                val progressInt = (progress * 100 / duration).toInt()
                findViewById<SeekBar>(ResIds.id.video_seekbar)?.progress = progressInt
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateTime(progress: Long, duration: Long) {
        // Posting lets callers on any thread update the text; the posts run in order.
        MainThreadExecutor.getHandler().post {
            findViewById<TextView>(ResIds.id.seek_tip_current)?.text = formatTime(progress)
            findViewById<TextView>(ResIds.id.seek_tip_total)?.text = formatTime(duration)
        }
    }

    /**
     * Sub-second parts are cut off and minutes never roll over into hours, e.g. 9500 gives 00:09
     * and 3725000 gives 3725 s, shown as 62:05.
     */
    private fun formatTime(millisecond: Long): String {
        val totalSecond = millisecond / 1000
        return if (totalSecond >= 60) {
            val minute = totalSecond / 60
            val second = totalSecond % 60
            val minuteStr = if (minute >= 10) {
                minute.toString()
            } else {
                "0$minute"
            }
            val secondStr = if (second >= 10) {
                second.toString()
            } else {
                "0$second"
            }
            "$minuteStr:$secondStr"
        } else {
            if (totalSecond >= 10) {
                "00:$totalSecond"
            } else {
                "00:0$totalSecond"
            }
        }
    }

    /**
     * With the default false the thin style is used; the drawables and the height are changed
     * together in one post.
     */
    fun updateSeekBarUi(isPlayStatus: Boolean = false) {
        MainThreadExecutor.getHandler().post {
            if (isPlayStatus) {
                findViewById<SeekBar>(ResIds.id.video_seekbar)?.progressDrawable = ResUtils.getDrawable(R.drawable.cs)
                setSeekBarHeight(DensityUtils.dp2px(4))
                findViewById<SeekBar>(ResIds.id.video_seekbar)?.thumb = ResUtils.getDrawable(R.drawable.cw)
            } else {
                findViewById<SeekBar>(ResIds.id.video_seekbar)?.progressDrawable = ResUtils.getDrawable(R.drawable.cr)
                setSeekBarHeight(DensityUtils.dp2px(2))
                findViewById<SeekBar>(ResIds.id.video_seekbar)?.thumb = ResUtils.getDrawable(R.drawable.cx)
            }
        }

    }

    /**
     * Setting min and max to the same value fixes the track height.
     */
    private fun setSeekBarHeight(height: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//api 29 高度大于29采用如下方式设置seek bar高度
            // On API 29 and above, the public setters for maxHeight and minHeight are used.
            findViewById<SeekBar>(ResIds.id.video_seekbar)?.maxHeight = height
            findViewById<SeekBar>(ResIds.id.video_seekbar)?.minHeight = height
        } else {
            //通过反射设置seekbar高度
            try {
                // Reads the fields from the class two levels above the SeekBar's runtime class; a
                // missing field throws and is caught below, so the height stays as it was.
                val superClass: Class<*>? = findViewById<SeekBar>(ResIds.id.video_seekbar).javaClass.superclass
                val baseClass: Class<*>? = superClass?.superclass

                if (baseClass != null) {
                    val maxHeight: Field = baseClass.getDeclaredField("mMaxHeight")
                    maxHeight.isAccessible = true
                    maxHeight.set(findViewById<SeekBar>(ResIds.id.video_seekbar), height)

                    val minHeight: Field = baseClass.getDeclaredField("mMinHeight")
                    minHeight.isAccessible = true
                    minHeight.set(findViewById<SeekBar>(ResIds.id.video_seekbar), height)

                    // Writing the fields directly goes around the setters, so a new layout pass is
                    // asked for by hand.
                    findViewById<SeekBar>(ResIds.id.video_seekbar).requestLayout()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
