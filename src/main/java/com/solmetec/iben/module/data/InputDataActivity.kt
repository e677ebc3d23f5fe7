/*
 * Subclasses supply the item type, title and unit. Submit parses the field as a number and posts
 * it with the selected family id and the current time to COMMIT_DATA. On success it returns
 * RESULT_OK carrying that time, then finishes. A failed request throws out of await, so the screen
 * stays open with the value still in the field.
 */
package com.solmetec.iben.module.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser

/**
 * Manual entry of one reading of [measureItemType] for the selected member, taken now. The result carries the
 * reading's time under "arg1".
 */
abstract class InputDataActivity : CommonActivity() {

    abstract val measureItemType: String

    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val unitRes: Int

    override fun setViewLayout(): Int = R.layout.activity_input_data

    override fun initialize() {
        setAppBarTitle(titleRes)
        findViewById<TextView>(R.id.inputUnit).setText(unitRes)
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<View>(R.id.submit).setOnClickListener {
            val value = findViewById<EditText>(R.id.inputValue).text.toString().trim().toDoubleOrNull()
            if (value == null) {
                showCenterToast(R.string.plz_input_value)
                return@setOnClickListener
            }
            // Taken once, before the request, so the posted recordTime and the returned extra are
            // the same Long.
            val recordTime = System.currentTimeMillis()
            execute(rxLifeScope, {
                postRequest(
                    Api.Measure.COMMIT_DATA,
                    hashMapOf(
                        "uid" to UserConfigMMKV.selectedFamilyId,
                        "measureItemType" to measureItemType,
                        "value" to value,
                        "recordTime" to recordTime
                    )
                ).toParser(object : ResultBodyParser<Any>() {}).await()
                // The caller reads the time back as a Long under "arg1".
                setResult(Activity.RESULT_OK, Intent().putExtra("arg1", recordTime))
                finish()
            }, null, { showProgressDialog(R.string.sending) }, { dismissProgressDialog() })
        }
    }
}
