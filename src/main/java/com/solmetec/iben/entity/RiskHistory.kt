package com.solmetec.iben.entity

/**
 * A member's recorded risk history.
 */
data class RiskHistory(val riskList: List<Diseases>? = null)

/**
 * One disease of a risk history.
 */
data class Diseases(val disease: String? = null)
