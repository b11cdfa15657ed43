/*
 * A centered loading dialog that plays an SVGA animation each time it is shown and stops it when a
 * dismiss listener is attached. It uses a no-background theme and keeps its layout's own size.
 */
package com.melnodex.business.common.view.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import com.svga.svgaplayer.SVGAImageView
import com.melnodex.zhuiju.R
import unnamed.SvgaLoader

class LoadingDialog(context: Context) : BaseDialog(context, R.style.WeslyDialogNobg) {

    override fun getLayoutId(): Int
        = R.layout.layout_loading_logo

    override fun initView() {
        window?.setGravity(Gravity.CENTER)
    }

    override fun show() {
        // super.show may return without showing, so the activity is checked again before touching
        // the view.
        super.show()

        val ctx = context
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return

        try {
            // Find the view and load the SVGA file
            val svgaView = findViewById<SVGAImageView>(R.id.iv_loading)
            SvgaLoader.play(svgaView, "loading_icon.svga")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        val ctx = context
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return
        findViewById<SVGAImageView?>(R.id.iv_loading)?.stopAnimation()
    }

    /**
     * False keeps the window size from the layout instead of MATCH_PARENT.
     */
    override fun isSizeApplied(): Boolean
        = false
}
