/*
 * Fixes the shared result-body parser's type to OrderInfo for order lookups.
 */
package com.solmetec.iben.payResult

import com.solmetec.iben.entity.OrderInfo
import com.solmetec.iben.network.ResultBodyDataParser

class OrderInfoParser : ResultBodyDataParser<OrderInfo>()
