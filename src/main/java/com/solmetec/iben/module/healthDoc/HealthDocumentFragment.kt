/*
 * Shows the menu of one member's health record: five fixed rows, each opening its own history
 * screen. The title depends on whether the host's userId is the logged-in user, a member in the
 * loaded family list, or neither. Clicks are routed by the tapped row's label, compared with the
 * same string resources used to build the rows. bindEvent needs initialize to have run first,
 * because the click handler is attached to the adapter that initialize creates.
 */
package com.solmetec.iben.module.healthDoc

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString

class HealthDocumentFragment : CommonFragment() {

    /**
     * This cast only holds when the host is HealthDocumentActivity. Any other host throws
     * ClassCastException on first access.
     */
    private val documentActivity: HealthDocumentActivity by lazy {
        supportActivity as HealthDocumentActivity
    }

    /**
     * The order here is the display order. Each label is also a key in bindEvent's when. A label
     * with no matching branch gives a row that does nothing when tapped.
     */
    private val funList = mutableListOf(
        FunctionItem(
            R.mipmap.ic_past_medical_history,
            forString(R.string.past_medical_history),
            hasNext = true
        ),
        FunctionItem(
            R.mipmap.ic_family_medical_history,
            forString(R.string.family_medical_history),
            hasNext = true
        ),
        FunctionItem(
            R.mipmap.ic_surgery_history,
            forString(R.string.surgery_history),
            hasNext = true
        ),
        FunctionItem(
            R.mipmap.ic_health_doc_allergy,
            forString(R.string.allergy_history),
            hasNext = true
        ),
        FunctionItem(
            R.mipmap.ic_health_doc_medicine,
            forString(R.string.use_medicine_history),
            hasNext = true
        )
    )

    private lateinit var functionItemAdapter: HealthDocItemAdapter

    override fun setViewLayout(): Int {
        return R.layout.fragment_health_document
    }

    override fun initialize() {
        // The generic title is set first, so it remains when the user is neither the account owner
        // nor found in the family list. It also remains when that list has no value yet.
        setAppBarTitle(R.string.health_doc)
        if (documentActivity.userId == UserConfigMMKV.user?.uid) {
            setAppBarTitle(R.string.my_health_file)
        } else {
            UserConfigMMKV.liveFamilyList.value?.firstOrNull { it.familyUserId == documentActivity.userId }?.apply {
                // The format string is filled with the matched member's nickname.
                setAppBarTitle(String.format(forString(R.string.someone_health_file), nickName))
            }
        }
        functionItemAdapter = HealthDocItemAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.healthDocRecyclerView).adapter =
            functionItemAdapter
        requireView().findViewById<RecyclerView>(R.id.healthDocRecyclerView).addPaddingItemDecoration()

        functionItemAdapter.setData(funList)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Rows are routed by label, not position. For example, tapping the second row gives the
        // family_medical_history text, which starts RiskHisFragment with arg1 1.
        functionItemAdapter.setOnItemClickBlock { _, position, _ ->
            when (functionItemAdapter.getItem(position).nameStr) {
                forString(R.string.past_medical_history) -> {
                    // RiskHisFragment serves both past and family history. arg1 0 or 1 tells the
                    // two apart.
                    start(RiskHisFragment().apply { arguments = bundleOf("arg1" to 0) })
                }

                forString(R.string.family_medical_history) -> {
                    start(RiskHisFragment().apply { arguments = bundleOf("arg1" to 1) })
                }

                forString(R.string.surgery_history) -> {
                    start(SurgeryHisFragment())
                }

                forString(R.string.allergy_history) -> {
                    start(AllergyHisFragment())
                }

                forString(R.string.use_medicine_history) -> {
                    start(MedicineHisFragment())
                }

            }
        }
    }

    /**
     * Binds each FunctionItem's icon and label into an item_rv_health_doc row.
     */
    inner class HealthDocItemAdapter(
        context: Context
    ) : ListAdapter<FunctionItem>(context, null) {

        override fun setViewLayout(type: Int): Int {
            return R.layout.item_rv_health_doc
        }

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: FunctionItem) {
            holder.containerView.findViewById<ImageView>(R.id.funIcon).setImageResource(entity.iconRes)
            holder.containerView.findViewById<TextView>(R.id.funName).text = entity.nameStr
        }
    }

}
