package com.melnodex.business.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Image loading on Glide. A placeholder of 0 means none; it also stands in when the load fails.
 */
object ImageLoader {

    @JvmStatic
    fun load(context: Context?, view: ImageView?, url: String?, placeholder: Int) {
        if (view == null) return
        val request = Glide.with(context ?: view.context).load(url)
        if (placeholder != 0) request.placeholder(placeholder).error(placeholder).into(view) else request.into(view)
    }

    @JvmStatic
    fun load(context: Context?, view: ImageView?, resId: Int) {
        if (view == null) return
        Glide.with(context ?: view.context).load(resId).into(view)
    }

    @JvmStatic
    @JvmOverloads
    fun loadImage(context: Context?, view: ImageView?, url: String?, placeholder: Int = 0) = load(context, view, url, placeholder)

    /** An empty url clears the view. */
    @JvmStatic
    fun loadImageUrl(view: ImageView, url: String?) = load(view.context, view, url, 0)

    @JvmStatic
    fun loadImageRes(view: ImageView, resId: Int) = load(view.context, view, resId)

    /** Decodes the url as a bitmap of at most width x height px and hands it to the callback. */
    @JvmStatic
    fun load(context: Context, url: String?, width: Int, height: Int, callback: ImageLoadCallback) {
        Glide.with(context.applicationContext).asBitmap().load(url).into(object : CustomTarget<Bitmap>(width, height) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback.onLoaded(resource)
            override fun onLoadFailed(errorDrawable: Drawable?) = callback.onFailed()
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
