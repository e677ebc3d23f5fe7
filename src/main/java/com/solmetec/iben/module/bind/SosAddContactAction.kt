/*
 * Adds the edited text as a new SOS contact, using the adapter's current item count as the next
 * position. Text that fails the phone check is ignored.
 */
package com.solmetec.iben.module.bind

import android.text.Editable
import com.jstudio.jkit.StringKit

class SosAddContactAction(private val fragment: WearerInfoSetFragment) : (Editable) -> Unit {
  override fun invoke(edit: Editable) {
    if (!StringKit.isPhone(edit.toString())) {
      return
    }
    fragment.apply {
      editOrAddSosContact(edit.toString(), sosNumAdapter.itemCount)
    }
  }
}
