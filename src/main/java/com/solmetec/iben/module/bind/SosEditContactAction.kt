package com.solmetec.iben.module.bind

import android.text.Editable
import com.jstudio.jkit.StringKit

class SosEditContactAction(
    private val fragment: WearerInfoSetFragment,
    private val position: Int
) : (Editable) -> Unit {
  /**
   * Text failing the phone check is dropped; otherwise it goes to editOrAddSosContact with
   * position.
   */
  override fun invoke(it: Editable) {
    if (!StringKit.isPhone(it.toString())) {
      return
    }
    fragment.editOrAddSosContact(it.toString(), position)
  }
}
