/*
 * When invoked with any cause, asks the held dialog for its height and discards the returned
 * value.
 */
package com.melnodex.business.ktx

import com.melnodex.business.common.view.dialog.CommonDialog

private class CommonDialogHeightAction(private val  commonDialog: CommonDialog) :
    (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        commonDialog.getHeight()
    }
}
