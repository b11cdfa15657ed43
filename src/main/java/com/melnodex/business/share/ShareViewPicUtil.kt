/*
 * Draws a laid-out View into an RGB_565 bitmap on the main thread. The bitmap is saved on the
 * Default dispatcher through ImageSaveUtils under a fixed folder and file name. The callback then
 * receives the save result back on the main thread.
 */
package com.melnodex.business.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unnamed.ImageSaveUtils

object ShareViewPicUtil {

    private fun saveImage(
        context: Context,
        folderName: String,
        fileName: String, bitmap: Bitmap
    ): Boolean {
        return ImageSaveUtils.saveImage(context, folderName, fileName, bitmap, true)
    }

    /**
     * 生成图片
     */
    fun generatePicCallback(
        view: View,
        callBack: ((Boolean) -> Unit)?,
        context: Context
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // The view needs a non-zero width and height here, since createBitmap throws for zero
            // sizes.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            val result = async(Dispatchers.Default) {
                saveImage(context, "ddyd_share", "share_invite_one.jpg", bitmap)
            }
            callBack?.invoke(result.await())
        }
    }
}
