/*
 * Subclasses give the title, item type and up to three field hints. initialize hints the first
 * fields.size inputs and hides the rest. Submit reads only those inputs and posts them, with the
 * selected family id and type, to url. On success it toasts and finishes. A request failure throws
 * before the toast, so the screen stays open.
 */
package com.solmetec.iben.module.data

import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.UIKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast

/**
 * Manual entry of one measurement: a number in each field, sent as value, value2 and value3 of the selected
 * member's new record. A field left empty is refused.
 */
abstract class MeasureInputActivity : CommonActivity() {

    abstract val titleRes: Int

    abstract val measureItemType: String

    /** The hint of each field, at most three. */
    abstract val fields: List<Int>

    /**
     * The default upload endpoint; a subclass may send to another one.
     */
    open val url = "/measure/upload"

    /**
     * Lazy so the views are looked up after the layout is set. inputs[i] pairs with fields[i].
     */
    private val inputs by lazy {
        listOf(R.id.inputValue1, R.id.inputValue2, R.id.inputValue3).map { findViewById<EditText>(it) }
    }

    override fun setViewLayout() = R.layout.activity_measure_input

    override fun initialize() {
        setAppBarTitle(titleRes)
        // For example, two hints fill inputs 1 and 2 and hide input 3.
        inputs.forEachIndexed { i, input ->
            if (i < fields.size) input.setHint(fields[i]) else UIKit.gone(input)
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<MaterialButton>(R.id.submit).setOnClickListener {
            // Only the first fields.size inputs are read, so hidden inputs never block a
            // submission.
            val values = fields.indices.map { inputs[it].text.toString().toDoubleOrNull() }
            if (values.any { it == null }) {
                showCenterToast(R.string.plz_input_measure_value)
                return@setOnClickListener
            }
            val params = hashMapOf<String, Any?>("uid" to UserConfigMMKV.selectedFamilyId, "measureItemType" to measureItemType)
            // Index 0 is keyed "value", index 1 "value2", index 2 "value3". For example, 120 and
            // 80 post value=120.0 and value2=80.0.
            values.forEachIndexed { i, value -> params[if (i == 0) "value" else "value${i + 1}"] = value }
            rxLifeScope.execute({
                postRequest(url, params).getData<Any>().await()
                showCenterToast(R.string.saved)
                finish()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }
}
