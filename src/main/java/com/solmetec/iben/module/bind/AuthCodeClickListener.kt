/*
 * Forwards a view click to the adapter's getAuthCode callback, and does nothing when it is unset.
 */
package com.solmetec.iben.module.bind

import android.view.View

class AuthCodeClickListener(private val adapter: WearerInfoSetFragment.WearerInfoAdapter) : View.OnClickListener {
  override fun onClick(v: View?) {
    adapter.getAuthCode?.invoke()
  }
}
