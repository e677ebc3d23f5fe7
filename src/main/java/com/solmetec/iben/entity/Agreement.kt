package com.solmetec.iben.entity

/**
 * An agreement page (service agreement, privacy policy) as HTML.
 */
data class Agreement(val content: String? = null)
