package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.bean.DramaSelectBean
import com.melnodex.business.dramacontent.common.log.DramaLogWatchBean
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager
import com.melnodex.business.theater.view.dialog.LockDialog
import com.melnodex.business.theater.view.dialog.VipDialog

/**
 * Base of the drama detail players: watch-log state, the host's lifecycle bridges and the unlock dialog.
 * startPosition is the playback position the host opens the drama at.
 */
@SuppressLint("ViewConstructor")
abstract class BaseDramaView(
    private val host: FragmentActivity,
    private val drama: DramaInfo,
    bigSource: String?,
    smallSource: String?,
    startPosition: Int,
    indexListener: DramaCallbacks.IndexListener
) : FrameLayout(host) {

    var logWatchBean = DramaLogWatchBean()
    var selectDramaIndex = 0
    var userClickSelectDramaBean = DramaSelectBean()
    private var unlockDialog: Dialog? = null

    /** Plays the episode picked by the user; directWatchAd unlocks a locked one through the ad at once. */
    abstract fun selectDrama(index: Int, directWatchAd: Boolean)

    /** Host became visible (activity resumed). */
    open fun onVisibilityChanged(visible: Boolean) {}

    /** Host gained (true) or lost (false, activity paused) the foreground. */
    open fun onFocusChanged(hasFocus: Boolean) {}

    /** Account state changed (login / VIP): the open unlock dialog no longer applies. */
    open fun refresh() {
        unlockDialog?.dismiss()
        unlockDialog = null
    }

    /** Host is going away: dialogs closed, then the player's own teardown. */
    open fun onDestroy() {
        unlockDialog?.dismiss()
        unlockDialog = null
        onDetach()
    }

    open fun onDetach() {}

    /** The locked episode needs the user's choice: VIP offer on today's configured ad counts, else the ad unlock. */
    fun showUnlockDialog(callback: DramaCallbacks.ProgressCallback) {
        if (host.isFinishing || host.isDestroyed) return
        unlockDialog?.dismiss()
        val dialog: Dialog = if (DramaConfigManager.instance.isVipUnlockToday) VipDialog(host, drama, callback)
        else LockDialog(host, drama, callback)
        unlockDialog = dialog
        dialog.show()
    }
}
