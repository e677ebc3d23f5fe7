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
 * The app's image loading on Glide, with its own request options.
 */
object ImageKit {
    fun with(context: Context) = Loader(Glide.with(context))

    fun with(fragment: Fragment) = Loader(Glide.with(fragment))

    /** A cover kept in the object storage: its URL is loaded as it is. */
    fun loadOssUrl(loader: Loader, url: String?) = loader.load(url)

    class Loader(private val manager: RequestManager) {
        fun load(model: Any?) = Request(manager.load(model))
    }

    class Request(private val builder: RequestBuilder<Drawable>) {
        fun centerCrop() = Request(builder.centerCrop())

        /** A grey square until the image comes. */
        fun placeHolder() = Request(builder.placeholder(R.color.divider_1).error(R.color.divider_1))

        /** A round picture, grey until it comes. */
        fun avatar() = Request(builder.circleCrop().placeholder(R.color.divider_1).error(R.color.divider_1))

        fun into(view: ImageView?) {
            view?.let { builder.into(it) }
        }
    }
}
