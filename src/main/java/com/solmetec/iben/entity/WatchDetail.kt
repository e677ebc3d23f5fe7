/*
 * Pairs a title with its content for one detail row.
 */
package com.solmetec.iben.entity

data class WatchDetail(val title: String, val content: String)
