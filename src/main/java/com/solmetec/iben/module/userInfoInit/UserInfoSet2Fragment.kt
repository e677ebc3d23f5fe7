/*
 * Collects height, weight and waist from three ruler views and saves them through the hosting
 * UserInfoSetActivity. Each ruler's value changes are echoed as whole numbers into a matching text
 * view. doExtra seeds the rulers from the stored user, and a successful submit starts a fresh task
 * whose screen depends on the stored user.
 */
package com.solmetec.iben.module.userInfoInit

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.login.LoginActivity
import com.solmetec.iben.tools.interceptParentEvent
import com.solmetec.iben.view.RulerView

class UserInfoSet2Fragment : CommonFragment() {
    /**
     * Cast lazily on first use, so this fragment must be hosted by UserInfoSetActivity or the
     * first submit throws.
     */
    private val userInfoSetActivity: UserInfoSetActivity by lazy {
        supportActivity as UserInfoSetActivity
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_user_info_set2
    }

    override fun initialize() {
        setAppBarTitle(R.string.complete_the_info)
        // Posting defers the resize until the image has a measured width; run earlier, width is
        // still 0 and the height would be 0.
        view?.findViewById<ImageView>(R.id.waistTipImage)?.post {
            // Keep the waist hint image at its fixed aspect ratio
            val layoutParams = requireView().findViewById<ImageView>(R.id.waistTipImage).layoutParams
            // For example, a width of 1000 px gives a height of 535 px after truncation.
            layoutParams.height = (requireView().findViewById<ImageView>(R.id.waistTipImage).width * 0.53582554).toInt()
            requireView().findViewById<ImageView>(R.id.waistTipImage).layoutParams = layoutParams
        }
    }

    override fun bindEvent() {
        /**
         * 点击返回按钮
         */
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        /**
         * 点击提交
         */
        requireView().findViewById<View>(R.id.submit).setOnClickListener {
            // The save runs in a coroutine tied to this fragment's lifecycle, so the navigation
            // below never starts after the fragment is gone.
            rxLifeScope.launch {
                val saved = userInfoSetActivity.updatePersonalInfo(hashMapOf(
                    "height" to requireView().findViewById<RulerView>(R.id.rulerHeight).currentValue,
                    "weight" to requireView().findViewById<RulerView>(R.id.rulerWeight).currentValue,
                    "m62" to requireView().findViewById<RulerView>(R.id.rulerWaist).currentValue,
                ))
                if (saved) {
                    val user = UserConfigMMKV.user
                    // A missing user or an empty uid goes to login; otherwise an incomplete
                    // profile reopens the setup activity.
                    val toClass = if (user == null || user.uid.isEmpty()) {
                        LoginActivity::class.java
                    } else {
                        if (user.isCompleteInfo()) HomeActivity::class.java else UserInfoSetActivity::class.java
                    }
                    startActivity(Intent(context, toClass).apply {
                        // Clearing the task empties the back stack, so Back cannot return to this
                        // setup screen.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                }
            }
        }

        /**
         * 身高滑动事件
         */
        requireView().findViewById<RulerView>(R.id.rulerHeight).setOnValueChangedListener {
            // toInt truncates, so 170.9 shows as "170".
            requireView().findViewById<TextView>(R.id.heightText).text = it.toInt().toString()
        }

        /**
         * 体重滑动事件
         */
        requireView().findViewById<RulerView>(R.id.rulerWeight).setOnValueChangedListener {
            requireView().findViewById<TextView>(R.id.weightText).text = it.toInt().toString()
        }

        /**
         * 腰围滑动事件
         */
        requireView().findViewById<RulerView>(R.id.rulerWaist).setOnValueChangedListener {
            requireView().findViewById<TextView>(R.id.waistText).text = it.toInt().toString()
        }

        /**
         * 不让父类处理滑动事件
         */
        requireView().findViewById<View>(R.id.rulerHeight).interceptParentEvent()
        requireView().findViewById<View>(R.id.rulerWeight).interceptParentEvent()
        requireView().findViewById<View>(R.id.rulerWaist).interceptParentEvent()
    }

    override fun doExtra() {
        // Without a stored user, the rulers keep their layout defaults.
        val user = UserConfigMMKV.user ?: return
        // For a height of 180 the arguments are 100, 250 and 180; for 0 they are 100, 250 and the
        // 170 fallback.
        requireView().findViewById<RulerView>(R.id.rulerHeight).setValue(user.height.toFloat().coerceAtMost(100f).coerceAtLeast(100f), user.height.toFloat().coerceAtLeast(250f), if (user.height == 0.0) 170f else user.height.toFloat(), 1.0f, 10)
        // Weight uses a fallback of 45 when the stored value is 0.
        requireView().findViewById<RulerView>(R.id.rulerWeight).setValue(user.weight.toFloat().coerceAtMost(30f).coerceAtLeast(30f), user.weight.toFloat().coerceAtLeast(200f), if (user.weight == 0.0) 45f else user.weight.toFloat(), 1.0f, 10)
        // The waist ruler is fed from the same m62 field that submit sends, with a fallback of 80
        // when it is 0.
        requireView().findViewById<RulerView>(R.id.rulerWaist).setValue(user.m62.toFloat().coerceAtMost(30f).coerceAtLeast(30f), user.m62.toFloat().coerceAtLeast(300F), if (user.m62 == 0.0) 80f else user.m62.toFloat(), 1.0f, 10)
    }
}
