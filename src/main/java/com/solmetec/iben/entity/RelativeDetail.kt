package com.solmetec.iben.entity

/**
 * A family member's record as /family/getFmBasic returns it; the watch is all that is read.
 */
data class RelativeDetail(val imei: String? = null)
