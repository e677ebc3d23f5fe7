/*
 * Pages through three full-screen guide images in a ViewPager2 and links an indicator to the
 * pager. The start button appears only on the last page. Tapping it records that guidance was
 * shown. It then opens the agreement screen if the protocol is not yet agreed, or starts the
 * inherited phone-number login otherwise.
 */
package com.solmetec.iben.module.launch

import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.transparentStatusBar
import com.zhpan.indicator.IndicatorView
import com.zhpan.indicator.option.IndicatorOptions
import android.content.Intent

class GuidanceActivity : OneKeyLoginAbsActivity() {

    /**
     * The order here is the page order, and index 2, the last, is the page where bindEvent reveals
     * startUsing.
     */
    val guidanceImages = intArrayOf(
        R.mipmap.img_old_guide_bg1,
        R.mipmap.img_old_guide_bg2,
        R.mipmap.img_old_guide_bg3,
    )

    private lateinit var pagerAdapter: ListAdapter<Int>

    override fun setViewLayout(): Int = R.layout.activity_guidance

    override fun initialize() {
        transparentStatusBar(this, false)
        val list = arrayListOf(0, 1, 2)
        pagerAdapter = object : ListAdapter<Int>(this, list) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_pager_guidance_content
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Int) {
                // entity is 0, 1 or 2 from list, used as an index into guidanceImages, so both must keep
                // the same length.
                holder.containerView.findViewById<LinearLayout>(R.id.guidancePageLayout)
                    .setBackgroundResource(guidanceImages[entity])
            }
        }
        findViewById<ViewPager2>(R.id.guidancePager).run {
            adapter = pagerAdapter
            // Keeps up to two pages on each side of the current one, which with three pages keeps
            // every page built while swiping.
            offscreenPageLimit = 2
        }
        val options = IndicatorOptions().apply {
            setSliderColor(forColor(R.color.windowBg_1), forColor(R.color.windowBg_1))
            // The two widths, 6 dp and 12 dp, are converted to pixels for this screen's density.
            setSliderWidth(
                UIKit.dp2px(this@GuidanceActivity, 6),
                UIKit.dp2px(this@GuidanceActivity, 12)
            )
            setSliderHeight(UIKit.dp2px(this@GuidanceActivity, 6))
            indicatorStyle = 4
            slideMode = 4
        }
        val indicator = findViewById<IndicatorView>(R.id.indicator)
        indicator.setIndicatorOptions(options)
        indicator.setupWithViewPager(findViewById<ViewPager2>(R.id.guidancePager))
    }

    override fun bindEvent() {
        findViewById<ViewPager2>(R.id.guidancePager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The literal 2 must stay equal to the last page index. INVISIBLE rather than GONE
                // keeps the button's layout space, so the page does not shift.
                findViewById<MaterialButton>(R.id.startUsing).visibility =
                    if (position == 2) View.VISIBLE else View.INVISIBLE
            }
        })
        findViewById<MaterialButton>(R.id.startUsing).setOnClickListener {
            // Set before the branch, so it is recorded whichever path follows.
            AppConfigMMKV.hasShowGuidance = true
            if (!AppConfigMMKV.hasAgreedProtocol) {
                Intent(this, UserAgreementActivity::class.java).run {
                    startActivity(this)
                }
                // Finishing removes the guide from the back stack, so Back from the agreement
                // screen does not return here.
                finish()
            } else {
                // Mirrors PermissionStatementActivity, which calls initPhoneNumAuth before its own
                // startAuthPage call.
                initPhoneNumAuth()
                startAuthPage()
            }
        }
    }
}
