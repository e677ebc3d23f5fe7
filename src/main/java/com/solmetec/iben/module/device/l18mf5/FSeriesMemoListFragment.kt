/*
 * Memos are kept as newline-joined text, so commas inside a memo survive. Loading splits on lines
 * and drops blank ones, and saving joins with "\n" under the "memos" key.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchListSetFragment
import com.solmetec.iben.module.device.toItems

/**
 * Memos the L18 watch shows, one a line.
 */
class FSeriesMemoListFragment : WatchListSetFragment() {
    override val titleRes = R.string.event_memo

    override val hintRes = R.string.plz_input_memo

    override fun current() = watchActivity.l18Setting?.memos.orEmpty().lines().filter { it.isNotBlank() }

    override suspend fun save(items: List<String>) =
        JiAiFSeriesNetworkService.setSetting("memos" to items.joinToString("\n"))
}
