/*
 * Collects the user's gender and birth date as the first profile setup step, sends both through
 * the host activity and moves on to UserInfoSet2Fragment when the update succeeds. bindEvent
 * builds an inline date wheel whose callback does the upload. The next button only fires that
 * callback through returnData once a gender has been picked. changeGender keeps the gender field
 * and the two images' styling in step.
 */
package com.solmetec.iben.module.userInfoInit

import android.widget.LinearLayout
import androidx.lifecycle.rxLifeScope
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.view.WheelView
import com.jstudio.jkit.TimeKit
import com.solmetec.iben.App
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.interceptParentEvent
import com.solmetec.iben.tools.showCenterToast
import kotlinx.android.synthetic.main.fragment_user_info_set1.*
import java.util.Calendar
import java.util.Date

class UserInfoSet1Fragment : CommonFragment() {
    private lateinit var datePicker: TimePickerView
    /**
     * The cast runs on first use, so the host activity must be a UserInfoSetActivity or that first
     * access throws.
     */
    private val userInfoSetActivity by lazy {
        supportActivity as UserInfoSetActivity
    }

    override fun setViewLayout(): Int = R.layout.fragment_user_info_set1

    override fun initialize() {
        setAppBarTitle(R.string.complete_information)
    }

    /**
     * 2 means no choice yet; only 0 (female) or 1 (male), set by changeGender, pass the check on
     * the next button.
     */
    private var gender: Int = 2

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            (CommonApp.obtain() as App).onSignOut()
        }
        // This must run before any tap on oneStepLeft, because datePicker is lateinit and is read
        // there.
        initCalendarWheel {
            rxLifeScope.launch {
                // Navigation happens only when the update returns true; a date of 5 March 1990 is
                // sent as "1990-03-05".
                if (userInfoSetActivity.updatePersonalInfo(
                        hashMapOf(
                            "sex" to gender,
                            "birthday" to TimeKit.toPatternString(it, "yyyy-MM-dd")
                        )
                    )
                ) {
                    start(UserInfoSet2Fragment())
                }
            }
        }
        oneStepLeft.setOnClickListener {
            if (gender == 0 || gender == 1) {
                // Hands the wheel's current date to the callback built above, which uploads and
                // navigates.
                datePicker.returnData()
            } else {
                showCenterToast(R.string.please_choose_your_gender)
            }
        }
        maleLayout.setOnClickListener {
            changeGender(true)
        }
        femaleLayout.setOnClickListener {
            changeGender(false)
        }
    }

    private fun changeGender(isMan: Boolean) {
        if (isMan) {
            gender = 1
            maleImage.setBackgroundResource(R.drawable.theme_active_r20_w2)
            maleImage.alpha = 1F
            femaleImage.setBackgroundResource(R.drawable.no_focus_disable_r20_w2)
            femaleImage.alpha = 0.5F
        } else {
            gender = 0
            femaleImage.setBackgroundResource(R.drawable.theme_active_r20_w2)
            femaleImage.alpha = 1F
            maleImage.setBackgroundResource(R.drawable.no_focus_disable_r20_w2)
            maleImage.alpha = 0.5F
        }
        // A false result means the view is already at its bottom, so no scroll is needed.
        if (!nestedScrollView.canScrollVertically(1)) return
        nestedScrollView.smoothScrollTo(0, oneStepLeft.bottom)
    }

    private fun initCalendarWheel(onSelectedDate: (date: Date) -> Unit) {
        //控制时间范围
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        val selectedDate = Calendar.getInstance()
        // The range runs from 1 January 1900 up to the current moment, which is also the initial
        // value, so future dates cannot be picked.
        val startDate = Calendar.getInstance()
        startDate.set(
            1900, 0, 1
        )
        //时间选择器
        datePicker = TimePickerBuilder(context) { time, _ ->
            onSelectedDate(time)
        }.setLayoutRes(R.layout.view_picker_view_2) { layout ->
            val picker = layout.findViewById<LinearLayout>(R.id.timepicker)
            for (i in 0 until picker.childCount) {
                picker.getChildAt(i).interceptParentEvent()
            }
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setContentTextSize(20)
            .setTitleSize(15)
            .setSubCalSize(15)
            .isCenterLabel(false)
            .setDate(selectedDate)
            .isDialog(false)
            .setRangDate(startDate, selectedDate)
            .setOutSideCancelable(false)//点击外部不可关闭
            .setDecorView(datePickerLayout)
            .setOutSideColor(forColor(R.color.transparent))
            .setBgColor(forColor(R.color.transparent))
            .setDividerType(WheelView.DividerType.FILL)
            .build()
        // Since isDialog is false, the wheel is drawn inline inside datePickerLayout rather than
        // as a popup.
        datePicker.show(false)
        datePicker.setKeyBackCancelable(false)
        // The empty listener makes the container clickable, so it consumes taps on it.
        datePicker.dialogContainerLayout.setOnClickListener { }
    }


}
