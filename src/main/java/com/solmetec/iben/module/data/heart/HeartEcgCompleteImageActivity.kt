/*
 * Fetches one ECG by duid and the selected family, trying the network first and reading the cache
 * if that fails. It then hands the ECG's frequency and the samples parsed from its originSign JSON
 * to PreEcgDiagram. No progress dialog is shown. A failed fetch throws out of await and leaves the
 * diagram empty.
 */
package com.solmetec.iben.module.data.heart

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.JsonKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.Ecg
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.view.PreEcgDiagram
import rxhttp.wrapper.cahce.CacheMode

/** The whole trace of one ECG record ("arg2", its duid), titled with its result ("arg1"), to scroll along. */
class HeartEcgCompleteImageActivity : CommonActivity() {

    /**
     * A missing extra becomes an empty string, which is sent as the duid unchanged.
     */
    private val duid by lazy { intent.getStringExtra("arg2") ?: "" }

    override fun setViewLayout() = R.layout.activity_heart_ecg_complete_image

    override fun initialize() {
        // The grade text from "arg1" becomes the title, or empty if it is absent.
        setAppBarTitle(intent.getStringExtra("arg1") ?: "")
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }

    override fun doExtra() {
        rxLifeScope.execute({
            val ecg = getRequest("/measure/ecg/getOne", hashMapOf("duid" to duid, "uid" to UserConfigMMKV.selectedFamilyId),
                false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).getData<Ecg>().await()
            // A missing originSign parses "[0]", a one-sample list, so the diagram always gets a
            // list. It is parsed as a plain ArrayList, so the elements are untyped.
            findViewById<PreEcgDiagram>(R.id.ecgDiagram).setData(ecg.frequency, JsonKit.getInstance().fromJson(ecg.originSign ?: "[0]", ArrayList::class.java))
        })
    }

    companion object {
        /**
         * The grade goes to "arg1" for the title and the duid to "arg2" for the fetch.
         */
        fun showCompleteImage(context: Context, grade: String, duid: String) = context.startActivity(
            Intent(context, HeartEcgCompleteImageActivity::class.java).putExtra("arg1", grade).putExtra("arg2", duid))
    }
}
