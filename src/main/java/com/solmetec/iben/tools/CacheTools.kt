/*
 * Measures and empties the app's internal and external cache folders. Both functions work on the
 * same pair of folders and skip an external one that the context returns as null.
 */
package com.solmetec.iben.tools

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * Counts a folder as the sum of its children, recursively. A folder that cannot be listed counts
 * as 0.
 */
private fun File.size(): Long = if (isDirectory) listFiles().orEmpty().sumOf { it.size() } else length()

/** The size of the app's caches, as "0B", "12.5KB", "3.2MB" or "1.1GB". */
fun getTotalCacheSize(context: Context): String {
    var size = listOfNotNull(context.cacheDir, context.externalCacheDir).sumOf { it.size() }.toDouble()
    val units = listOf("B", "KB", "MB", "GB")
    var unit = 0
    // The loop stops at GB, so 5,000,000 bytes gives "4.8MB" and 2048 GB stays "2048.0GB".
    // Anything under 1024 prints as whole bytes.
    while (size >= 1024 && unit < units.lastIndex) {
        size /= 1024
        unit++
    }
    return if (unit == 0) "${size.toLong()}B" else String.format(Locale.US, "%.1f%s", size, units[unit])
}

/** Deletes what the app keeps in its cache folders. */
fun clearFileCache(context: Context) {
    listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
}
