/*
 * Shows a user's avatar: auto hands the user's requireAvatar to ImageKit, center-cropped with its
 * avatar treatment, into this view.
 */
package com.solmetec.iben.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.solmetec.iben.entity.User
import com.solmetec.iben.image.ImageKit

/**
 * A user's round avatar.
 */
class AvatarView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    fun auto(user: User?) {
        // A null user sends a null source to load.
        ImageKit.with(context).load(user?.requireAvatar).centerCrop().avatar().into(this)
    }
}
