/*
 * Handles a RelativeLayout click by opening SignManager's sign dialog in the owner view's context,
 * then logging an analytics event.
 */
package com.melnodex.business.sign.view.widget

import android.widget.RelativeLayout
import com.melnodex.business.sign.manager.SignManager
import unnamed.Analytics

class SignFloatViewClickListener(private val owner: SignFloatView) : (RelativeLayout) -> Unit {

    override fun invoke(view: RelativeLayout) {
        SignManager.getInstance().showSignDialog(owner.context)
        Analytics.onEvent("108002")
    }
}
