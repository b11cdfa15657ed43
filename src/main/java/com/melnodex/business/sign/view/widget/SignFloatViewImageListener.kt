/*
 * A stateless singleton ImageView handler that marks SignManager's dialog as shown before asking
 * it to refresh the sign state.
 */
package com.melnodex.business.sign.view.widget

import android.widget.ImageView
import com.melnodex.business.sign.manager.SignManager

object SignFloatViewImageListener : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        SignManager.getInstance().setDialogShown(true)
        SignManager.getInstance().refreshSignState()
    }
}
