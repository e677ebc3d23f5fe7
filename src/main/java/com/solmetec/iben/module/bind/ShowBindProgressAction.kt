/*
 * Zero-argument callback that shows the fragment's progress dialog with the "operating" message.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.R

class ShowBindProgressAction(private val fragment: WearerInfoSetFragment) : () -> Unit {
  override fun invoke() {
    fragment.showProgressDialog(R.string.operating)
  }
}
