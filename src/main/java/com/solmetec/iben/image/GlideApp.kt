/*
 * Hands out the single Glide instance; Java can call it statically.
 */
package com.solmetec.iben.image

import android.content.Context
import com.bumptech.glide.Glide

/**
 * The app's entry to Glide.
 */
object GlideApp {
    @JvmStatic
    fun get(context: Context): Glide = Glide.get(context)
}
