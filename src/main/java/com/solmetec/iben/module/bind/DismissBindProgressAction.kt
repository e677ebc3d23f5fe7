/*
 * Zero-argument callback that dismisses the fragment's progress dialog each time it is invoked.
 */
package com.solmetec.iben.module.bind

class DismissBindProgressAction(private val fragment: WearerInfoSetFragment) : () -> Unit {
  override fun invoke() {
    fragment.dismissProgressDialog()
  }
}
