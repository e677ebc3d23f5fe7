package com.solmetec.iben.entity

/**
 * A member's health-record entry of one kind ([hisType] 0 allergy, 4 medication), as the server keeps it.
 */
data class OtherHis(
    val allergy: String? = null,
    val medication: String? = null,
    val date: String? = null,
    val hisType: Int = 0,
    val userId: String? = null,
)

/**
 * A row of a health-record list: the entry's name and, where it has one, its date ("yyyy-MM-dd").
 */
data class ItemOtherHis(val hisName: String?, val date: String? = null)

/**
 * A surgery of a member's record and its date.
 */
data class Operation(val operation: String? = null, val date: String? = null)
