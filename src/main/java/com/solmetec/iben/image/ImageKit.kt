/*
 * Wraps Glide in small steps. Loader holds a RequestManager, each load wraps a RequestBuilder in a
 * Request, and the option methods swap in the builder each Glide option returns. Nothing is
 * fetched until into is called.
 */
package com.solmetec.iben.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.solmetec.iben.R

/**
 * Image loading through Glide: with(…).load(…), then the options, then into(view).
 */
object ImageKit {
    fun with(context: Context) = Loader(Glide.with(context))

    /**
     * Glide ties these requests to the fragment's lifecycle, pausing and clearing them along with
     * it.
     */
    fun with(fragment: Fragment) = Loader(Glide.with(fragment))

    /** A cover kept in the object storage: its URL is loaded as it is. */
    fun loadOssUrl(loader: Loader, url: String?) = loader.load(url)

    class Loader(private val manager: RequestManager) {
        fun load(model: Any?) = Request(manager.load(model))
    }

    class Request(private var builder: RequestBuilder<Drawable>) {
        /**
         * Each Glide option returns the builder to use next, so every option method stores the
         * result back before returning this Request.
         */
        fun centerCrop() = apply { builder = builder.centerCrop() }

        /** A grey square until the image comes. */
        fun placeHolder() = apply { builder = builder.placeholder(R.color.divider_1).error(R.color.divider_1) }

        /** A round avatar, with the default one while loading or when there is none. */
        fun avatar() = apply {
            // circleCrop makes the image round. The default avatar shows while loading, and error
            // also shows it when the load fails.
            builder = builder.circleCrop().placeholder(R.drawable.img_avatar_default).error(R.drawable.img_avatar_default)
        }

        fun into(view: ImageView?) {
            // A null view skips the load entirely, so no placeholder is set either.
            view?.let { builder.into(it) }
        }
    }
}
