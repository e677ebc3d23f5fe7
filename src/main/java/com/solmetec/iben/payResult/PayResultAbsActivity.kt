/*
 * Base screen that shows a payment result and then the matching order's details. initialize puts
 * up a loading overlay. A subclass then calls one of the three build*Theme methods. Each sets the
 * result text and icon and then starts loadOrderInfo. That method fetches the order for
 * ShowRechargeActivity.orderId, removes the overlay and fills the detail fields. loadService is
 * the shared state, so initialize must run before any theme method.
 */
package com.solmetec.iben.payResult

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.round
import com.jstudio.jkit.setCompoundDrawable
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.OrderInfo
import com.solmetec.iben.loadsir.ListLoadingCallback
import com.solmetec.iben.module.h5.ShowRechargeActivity
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.transparentStatusBar
import rxhttp.toParser
import rxhttp.tryAwait

abstract class PayResultAbsActivity : CommonActivity() {

    /**
     * lateinit, so using it before initialize assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadService: LoadService<Any>

    override fun initialize() {
        transparentStatusBar(this, true)
        setAppBarTitle(R.string.order_detail)
        loadService = LoadSir.getDefault().register(this)
        // The overlay stays up until loadOrderInfo's request finishes.
        loadService.showCallback(ListLoadingCallback::class.java)
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.iKnown).setOnClickListener { finish() }
    }

    open fun buildSuccessTheme() {
        findViewById<TextView>(R.id.payResult).setText(R.string.pay_success)
        findViewById<TextView>(R.id.payResult).setCompoundDrawable(R.mipmap.img_pay_success)
        loadOrderInfo()
    }

    open fun buildFailureTheme() {
        findViewById<TextView>(R.id.payResult).setText(R.string.pay_failure)
        findViewById<TextView>(R.id.payResult).setCompoundDrawable(R.mipmap.img_pay_fail)
        loadOrderInfo()
    }

    open fun buildCancelTheme() {
        findViewById<TextView>(R.id.payResult).setText(R.string.pay_cancel)
        findViewById<TextView>(R.id.payResult).setCompoundDrawable(R.mipmap.img_pay_fail)
        loadOrderInfo()
    }

    open fun loadOrderInfo() {
        rxLifeScope.launch {
            val params = HashMap<String, Any?>()
            params["orderId"] = ShowRechargeActivity.orderId
            val orderInfo: OrderInfo? = getRequest("/rechargeOrder/getOrderById", params)
                .toParser(OrderInfoParser())
                .tryAwait()
            // tryAwait yields null when the request fails. Because the overlay is cleared before
            // the null check, a failed lookup still reveals the result text, only with the order
            // fields left unfilled.
            loadService.showSuccess()
            if (orderInfo == null) {
                return@launch
            }
            findViewById<TextView>(R.id.orderNo).text = orderInfo.orderId
            // The amount is divided by 100 and rounded to two places, so 1999 shows as 19.99.
            findViewById<TextView>(R.id.price).text = round(orderInfo.amount / 100F, 2)
            findViewById<TextView>(R.id.orderTime).text = orderInfo.createTimeStr
            // Fixed text from resources, not a value taken from the order.
            findViewById<TextView>(R.id.orderAccount).text = R.string.company_full_name.forString()
            // 1：微信支付，3：支付宝支付
            findViewById<TextView>(R.id.orderMethod).text = when (orderInfo.paymentMethod) {
                1 -> R.string.wechat_pay.forString()
                3 -> R.string.ali_pay.forString()
                else -> "--"
            }
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_pay_result
    }

}
