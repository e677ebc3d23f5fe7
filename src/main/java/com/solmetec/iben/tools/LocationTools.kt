/*
 * Looks up an address for a point with the AMap geocoder. The search returns its result directly,
 * so it runs on the IO dispatcher. Any exception it throws ends as a null result.
 */
package com.solmetec.iben.tools

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The address of [point] within [radius] metres, or null when the look-up fails.
 */
suspend fun getAddressDesc(context: Context, point: LatLonPoint, radius: Float): RegeocodeResult? =
    withContext(Dispatchers.IO) {
        runCatching {
            val query = RegeocodeQuery(point, radius, GeocodeSearch.AMAP)
            RegeocodeResult(query, GeocodeSearch(context).getFromLocation(query))
        }.getOrNull()
    }
