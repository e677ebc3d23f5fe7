/*
 * Lets the user pick one family relation from a server-supplied list and hands it back to the
 * caller as a fragment result. doExtra fetches the relation dictionary, reading the cache if the
 * network fails, and asks once more if the list is empty. Each string then becomes a styled
 * RadioButton in familyTypeRadioGroup while a progress dialog is shown. The save text in the app
 * bar returns the checked button's label under "arg1" and navigates back; with nothing checked it
 * only shows an error toast.
 */
package com.solmetec.iben.module.family

import android.app.Activity.RESULT_OK
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.dp2px
import com.jstudio.jkit.setCompoundDrawable
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.showErrorToast
import kotlinx.android.synthetic.main.fragment_family_type_list.*
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class FamilyTypeListDialogFragment : CommonFragment() {

    /**
     * One params instance, full width and wrap-content height, is shared by every radio button
     * added to the group.
     */
    private val layoutParams by lazy { LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) }

    override fun initialize() {
        setAppBarTitle(R.string.select_relation)

        appBarRightText.visible()
        appBarRightText.setText(R.string.save)
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        appBarRightText.setOnClickListener {
            // RadioGroup reports -1 when no button is checked, so the negative test catches an
            // empty selection.
            val id = familyTypeRadioGroup.checkedRadioButtonId
            if (id < 0) {
                showErrorToast(R.string.plz_select_relation)
            } else {
                val radioButton = familyTypeRadioGroup.findViewById<RadioButton>(id)
                // The caller receives the displayed relation text itself, not a view id or an
                // index.
                val relation = radioButton.text.toString()
                setFragmentResult(RESULT_OK, bundleOf("arg1" to relation))
                supportActivity.onBackPressedSupport()
            }
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_family_type_list
    }

    override fun doExtra() {
        rxLifeScope.execute({
            val stringList = getRequest("/family/getRelativeDict", hashMapOf(), false, true, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(object : ResultBodyArrayParser<String>() {}).await()
            // An empty result is requested once more with the fourth flag cleared
            val list = if(stringList.isEmpty()) {
                getRequest("/family/getRelativeDict", hashMapOf(), false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(object : ResultBodyArrayParser<String>() {}).await()
            } else stringList
            list.forEach { relation ->
                buildRadioButton(relation).apply {
                    // The qualified label selects the fragment's params, because inside apply an
                    // unqualified layoutParams would resolve to the RadioButton's own property.
                    familyTypeRadioGroup.addView(this, this@FamilyTypeListDialogFragment.layoutParams)
                }
            }
        }, null, {
            // This runs as the third argument to execute, and the fourth argument dismisses the
            // dialog again.
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    private fun buildRadioButton(relation: String): RadioButton {
        val radioButton = RadioButton(supportActivity)
        radioButton.text = relation
        radioButton.textSize = 14f
        // Removing the default circle leaves the right-hand check-mark selector as the only
        // visible sign of selection.
        radioButton.buttonDrawable = null
        radioButton.setBackgroundResource(R.drawable.ripple_round_rect_r10)
        radioButton.setCompoundDrawable(null, null, R.drawable.selector_check_mark, null)
        // 15 dp is converted to pixels for the current screen density and used on all four sides.
        val padding = supportActivity.dp2px(15)
        radioButton.setPadding(padding, padding, padding, padding)
        return radioButton
    }
}
