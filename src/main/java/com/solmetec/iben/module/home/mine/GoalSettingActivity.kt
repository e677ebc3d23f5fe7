/*
 * Lets the user view and change four daily goals (steps, sleep, calories, distance) with sliders
 * and save them to the server. The cached user from UserConfigMMKV seeds the sliders in
 * initialize. doExtra refreshes them from /user/info/getBasic and writes the result back to the
 * cache. setContent is where stored values are mapped onto slider positions and labels. Releasing
 * a slider copies its value into the matching label and enables confirm, whose handler scales the
 * values back to stored units and posts them; when opened with the guidance flag, back asks before
 * quitting.
 */
package com.solmetec.iben.module.home.mine

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import com.jstudio.jkit.AppKit
import com.jstudio.jkit.isNullOrZero
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.UserBasicInfo
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class GoalSettingActivity : CommonActivity() {

    /**
     * True when the launching intent carried the boolean extra "arg1"; false when the extra is
     * missing or the intent is null. Read once, on first use.
     */
    private val isFromGuidance: Boolean by lazy {
        intent?.getBooleanExtra("arg1", false) ?: false
    }

    override fun setViewLayout(): Int = R.layout.activity_set_goal

    override fun initialize() {
        setAppBarTitle(R.string.goal)
        val user = UserConfigMMKV.getUser()
        val stepGoal = user?.stepTarget
        val sleepGoal = user?.sleepTarget
        val calGoal = user?.calorieTarget
        val distanceGoal = user?.distanceTarget
        // Seeds the screen only when all four cached targets are set and non-zero; otherwise the
        // sliders keep their layout defaults.
        if (!stepGoal.isNullOrZero() && !sleepGoal.isNullOrZero() && !calGoal.isNullOrZero() && !distanceGoal.isNullOrZero()) {
            setContent(stepGoal!!, sleepGoal!!, calGoal!!, distanceGoal!!)
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<Slider>(R.id.stepSlider).addOnSliderTouchListener(object :
            Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = Unit

            // Labels change only when the finger is released, because onStartTrackingTouch does
            // nothing and no change listener is added.
            override fun onStopTrackingTouch(slider: Slider) {
                findViewById<TextView>(R.id.stepGoal).text = slider.value.toInt().toString()
                findViewById<MaterialButton>(R.id.confirm).isEnabled = true
            }
        })
        findViewById<Slider>(R.id.sleepSlider).addOnSliderTouchListener(object :
            Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = Unit

            override fun onStopTrackingTouch(slider: Slider) {
                // Uses jkit's round() instead of toInt(), so a fractional hour stays in the label.
                findViewById<TextView>(R.id.sleepLengthGoal).text = slider.value.round()
                findViewById<MaterialButton>(R.id.confirm).isEnabled = true
            }
        })
        findViewById<Slider>(R.id.calSlider).addOnSliderTouchListener(object :
            Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = Unit

            override fun onStopTrackingTouch(slider: Slider) {
                findViewById<TextView>(R.id.calGoal).text = slider.value.toInt().toString()
                findViewById<MaterialButton>(R.id.confirm).isEnabled = true
            }
        })
        findViewById<Slider>(R.id.distanceSlider).addOnSliderTouchListener(object :
            Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = Unit

            override fun onStopTrackingTouch(slider: Slider) {
                findViewById<TextView>(R.id.distanceGoal).text = slider.value.round()
                findViewById<MaterialButton>(R.id.confirm).isEnabled = true
            }
        })
        findViewById<MaterialButton>(R.id.confirm).setOnClickListener {
            // Undoes setContent's scaling: hours to minutes (7.5 -> 450), steps as they are,
            // calories and distance times 1000 (2500 -> 2500000, 5.5 -> 5500). toInt() truncates
            // any leftover fraction.
            val sleepTargetNew = (findViewById<Slider>(R.id.sleepSlider).value * 60).toInt()
            val stepTargetNew = findViewById<Slider>(R.id.stepSlider).value.toInt()
            val calTargetNew = (findViewById<Slider>(R.id.calSlider).value * 1000).toInt()
            val distanceTargetNew = (findViewById<Slider>(R.id.distanceSlider).value * 1000).toInt()
            updatePersonalInfo(sleepTargetNew, stepTargetNew, calTargetNew, distanceTargetNew)
        }
    }

    override fun doExtra() {
        // Skips the refresh when no user is cached.
        val user = UserConfigMMKV.getUser() ?: return
        // Falls back to the cached response if the network request fails. The captured user object
        // is updated in place and saved only after the sliders have been reset.
        rxLifeScope.execute({
            val userBasicInfo =
                getRequest(
                    "/user/info/getBasic",
                    hashMapOf("uid" to user.uid),
                    false,
                    false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(object : ResultBodyDataParser<UserBasicInfo>() {}).await()
            user.sleepTarget = userBasicInfo.sleepTarget
            user.stepTarget = userBasicInfo.stepTarget
            user.calorieTarget = userBasicInfo.calorieTarget
            user.distanceTarget = userBasicInfo.distanceTarget
            setContent(
                userBasicInfo.stepTarget,
                userBasicInfo.sleepTarget,
                userBasicInfo.calorieTarget,
                userBasicInfo.distanceTarget
            )
            UserConfigMMKV.setUser(user)
        })
    }

    override fun onBackPressedSupport() {
        // Outside the guidance flow, back behaves normally. Inside it, back never closes this
        // screen by itself; it shows a dialog whose confirm calls quit on AppKit.obtain().
        if (!isFromGuidance) super.onBackPressedSupport()
        else {
            newAlertDialog(R.string.quit_when_one_step_left, {
                AppKit.obtain().quit()
            })
        }
    }

    /**
     * Maps stored targets onto slider positions and labels. Integer division turns each target
     * into slider steps and drops remainders. Values are then clamped: steps and calories have a
     * floor and raise valueTo when above 22000 or 3000, while sleep and distance are clamped at
     * both ends.
     */
    fun setContent(stepTarget: Int, sleepTarget: Int, calTarget: Int, distanceTarget: Int) {
        // 设置步数目标
        val stepTargetNormalized = stepTarget / 1000
        // Examples: 8700 -> 8 -> 8000; 1500 -> 1 -> floored to 3000; 25000 -> 25, so valueTo
        // becomes 25000. valueTo is raised before value is assigned, so the value stays within
        // range.
        if (stepTargetNormalized > 22)
            findViewById<Slider>(R.id.stepSlider).valueTo = (stepTargetNormalized * 1000).toFloat()
        findViewById<TextView>(R.id.stepGoal).text = (stepTargetNormalized.coerceAtLeast(3) * 1000).toString()
        findViewById<Slider>(R.id.stepSlider).value =
            (if (stepTargetNormalized >= 3) stepTargetNormalized * 1000 else 3000).toFloat()
        // 设置睡眠目标
        val sleepTargetNormalized = sleepTarget / 30
        // Minutes become half-hour steps: 480 -> 16 -> 8.0 hours. At 750 minutes or more it shows
        // 12, and under 180 it shows 3. The middle branch gives a float label such as "8.0", while
        // the clamped labels are "12" and "3".
        if (sleepTargetNormalized > 24) {
            findViewById<TextView>(R.id.sleepLengthGoal).text = 12.toString()
            findViewById<Slider>(R.id.sleepSlider).value = 12.toFloat()
        } else if (sleepTargetNormalized < 6) {
            findViewById<TextView>(R.id.sleepLengthGoal).text = 3.toString()
            findViewById<Slider>(R.id.sleepSlider).value = 3.toFloat()
        } else {
            findViewById<TextView>(R.id.sleepLengthGoal).text =
                (sleepTargetNormalized * 0.5f).toString()
            findViewById<Slider>(R.id.sleepSlider).value = sleepTargetNormalized * 0.5f
        }
        // 设置卡路里目标
        val calTargetNormalized = calTarget / 1000 / 100
        // Calories are stored at 1000 times the shown value and snapped down to hundreds: 2550000
        // -> 2550 -> 25 -> 2500. Below 400, both the label and the slider show 400.
        if (calTargetNormalized > 30)
            findViewById<Slider>(R.id.calSlider).valueTo = (calTargetNormalized * 100).toFloat()
        findViewById<TextView>(R.id.calGoal).text = (calTargetNormalized.coerceAtLeast(4) * 100).toString()
        findViewById<Slider>(R.id.calSlider).value =
            (if (calTargetNormalized >= 4) calTargetNormalized * 100 else 400).toFloat()
        // 设置里程目标
        val distanceTargetNormalized = distanceTarget / 500
        // Distance is counted in 500-unit steps shown as halves: 5300 -> 10 -> 5.0. At 12500 or
        // more it shows 12, and under 1000 it shows 1.
        if (distanceTargetNormalized > 24) {
            findViewById<TextView>(R.id.distanceGoal).text = 12.toString()
            findViewById<Slider>(R.id.distanceSlider).value = 12.toFloat()
        } else if (distanceTargetNormalized < 2) {
            findViewById<TextView>(R.id.distanceGoal).text = 1.toString()
            findViewById<Slider>(R.id.distanceSlider).value = 1.toFloat()
        } else {
            findViewById<TextView>(R.id.distanceGoal).text =
                (distanceTargetNormalized * 0.5f).toString()
            findViewById<Slider>(R.id.distanceSlider).value = distanceTargetNormalized * 0.5f
        }
    }

    /**
     * 更新个人信息
     */
    private fun updatePersonalInfo(
        sleepTarget: Int,
        stepTarget: Int,
        calTarget: Int,
        distanceTarget: Int
    ) {
        // Returns without sending anything when no user is cached.
        val user = UserConfigMMKV.getUser() ?: return
        rxLifeScope.execute({
            // The cache is changed only after await returns, so a failed post leaves the local
            // targets untouched. On success, setTargetFlagSet records that goals were saved, and
            // the screen closes.
            postRequest(
                "/user/info/updateBasic",
                hashMapOf(
                    "uid" to user.uid,
                    "sleepTarget" to sleepTarget,
                    "stepTarget" to stepTarget,
                    "calorieTarget" to calTarget,
                    "distanceTarget" to distanceTarget
                ),
                false,
                false,
                CacheMode.ONLY_NETWORK
            ).toParser(object : ResultBodyParser<Any>() {}).await()
            user.sleepTarget = sleepTarget
            user.stepTarget = stepTarget
            user.calorieTarget = calTarget
            user.distanceTarget = distanceTarget
            UserConfigMMKV.setUser(user)
            UserConfigMMKV.setTargetFlagSet(true)
            showCenterToast(R.string.modify_success)
            finish()
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }
}
