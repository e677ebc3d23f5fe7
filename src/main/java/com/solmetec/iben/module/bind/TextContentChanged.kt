/*
 * On each edit, copies the text into the row's content and refreshes the row at position, passing
 * the content view id as payload.
 */
package com.solmetec.iben.module.bind

import android.text.Editable
import com.liys.view.R
import com.solmetec.iben.entity.WearerInfoItem

class TextContentChanged(private val item: WearerInfoItem, private val fragment: WearerInfoSetFragment, private val position: Int) : (Editable) -> Unit {
    override fun invoke(edit: Editable) {
        item.content = edit.toString()
        fragment.wearerInfoAdapter.notifyItemChanged(position, R.id.content)
    }
}
