package com.solmetec.iben.entity

/** A past reading of a card with the risk it was graded; [gradeName] null when it was normal. */
data class GradeRecord(val recordTime: Long = 0, val value: Double? = null, val gradeName: String? = null)
