package com.solmetec.iben.entity

/**
 * A membership order; [amount] is in cents, [paymentMethod] 1 for WeChat Pay, 3 for Alipay.
 */
data class OrderInfo(
    val orderId: String? = null,
    val amount: Long = 0,
    val createTimeStr: String? = null,
    val paymentMethod: Int = 0,
)
