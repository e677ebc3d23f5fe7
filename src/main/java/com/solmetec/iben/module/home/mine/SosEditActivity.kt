/*
 * Edits one entry of a member's SOS list. The typed number passes three checks in order: phone
 * format, not the member's own phone, not already listed. Then save writes the whole list back as
 * one comma-joined string. The new list goes back to the caller only after the server accepts it;
 * on failure the screen stays open and sosList is unchanged.
 */
package com.solmetec.iben.module.home.mine

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.StringKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postForResult
import com.solmetec.iben.tools.showCenterToast

/**
 * Adds an SOS number ("arg1" empty) or changes "arg1" in the list "arg3" of member "arg4", whose own phone "arg2"
 * can't be one. Saves the list and returns it as "arg1".
 */
class SosEditActivity : CommonActivity() {

    /**
     * Empty means add mode: it sets the title and, in save, makes the number an append.
     */
    private val initNum by lazy { intent.getStringExtra("arg1").orEmpty() }
    private val sosList by lazy { intent.getStringArrayExtra("arg3").orEmpty().toMutableList() }

    override fun setViewLayout(): Int = R.layout.activity_sos_edit

    override fun initialize() {
        setAppBarTitle(if (initNum.isEmpty()) R.string.add_sos_contact else R.string.edit_sos_contact)
        findViewById<EditText>(R.id.sosInput).setText(initNum)
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<MaterialButton>(R.id.commit).setOnClickListener {
            val sosNum = findViewById<EditText>(R.id.sosInput).text.toString().trim()
            when {
                !StringKit.isPhone(sosNum) -> showCenterToast(R.string.plz_input_correct_phone_num)
                sosNum == intent.getStringExtra("arg2") -> showCenterToast(R.string.sos_can_not_self)
                // While editing, the list still holds initNum, so saving the number unchanged also
                // meets this check.
                sosList.contains(sosNum) -> showCenterToast(R.string.sos_exist)
                else -> save(sosNum)
            }
        }
    }

    private fun save(sosNum: String) {
        // This is -1 when adding, or when initNum is not in the list; both append. Example: [A, B]
        // with B changed to C gives [A, C], and adding C gives [A, B, C].
        val index = sosList.indexOf(initNum)
        // Built on a copy, so a failed request leaves sosList as it was and a retry starts from
        // the same list.
        val newList = sosList.toMutableList().apply { if (index < 0) add(sosNum) else set(index, sosNum) }
        execute(rxLifeScope, {
            // With T as Any, a success reply without data parses as Unit instead of failing.
            postForResult<Any>(
                "/user/config/update", hashMapOf("uid" to intent.getStringExtra("arg4"), "sos" to newList.joinToString(","))
            ).await()
            showCenterToast(R.string.sos_num_add_success)
            setResult(Activity.RESULT_OK, Intent().putExtra("arg1", newList.toTypedArray()))
            finish()
        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }
}
