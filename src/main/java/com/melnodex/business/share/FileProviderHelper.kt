package com.melnodex.business.share

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * content:// Uri for a file under the paths of the app's FileProvider (authority: package + ".fileprovider").
 */
object FileProviderHelper {

    @JvmStatic
    fun getUriForFile(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}
