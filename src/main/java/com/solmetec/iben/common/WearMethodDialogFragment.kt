/*
 * Explains how to wear the device. Tapping the video cover opens a fixed instruction page in
 * ShowWebActivity, and the got-it button closes the dialog.
 */
package com.solmetec.iben.common

import android.view.View
import com.solmetec.iben.R
import com.solmetec.iben.module.h5.ShowWebActivity

class WearMethodDialogFragment : CommonDialogFragment() {

    private val instructionUrl = "https://info.wearable.example/news/index.html?articleDuid=4152336c2c614b388b095dc58eb81fc0"
    override fun bindEvent() {
        view?.findViewById<View>(R.id.videoCover)!!.setOnClickListener {
            // Opening the page leaves this dialog showing, and supportActivity must be attached or
            // the call throws.
            ShowWebActivity.loadUrl(supportActivity!!, instructionUrl)
        }

        view?.findViewById<View>(R.id.gotIt)!!.setOnClickListener {
            dismiss()
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.dialog_fragment_wear_method
    }
}
