/*
 * Replaces the SOS contact at the stored position with the edited text. This happens only when the
 * text passes StringKit's phone check.
 */
package com.solmetec.iben.module.bind

import android.text.Editable
import com.jstudio.jkit.StringKit

class SosEditContactAction(
    private val fragment: WearerInfoSetFragment,
    private val position: Int
) : (Editable) -> Unit {
  override fun invoke(edit: Editable) {
    if (!StringKit.isPhone(edit.toString())) {
      return
    }
    fragment.editOrAddSosContact(edit.toString(), position)
  }
}
