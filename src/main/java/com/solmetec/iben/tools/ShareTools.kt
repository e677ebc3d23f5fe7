/*
 * Builds the link to a shareable web page of one module's data. The module type picks the page
 * address. A request for the family member then returns a session id, which is appended with the
 * member id and the date as query parameters.
 */
package com.solmetec.iben.tools

import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.getRequest
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The share page of a health module's data of [familyId] on [date] (yyyy-MM-dd), with a session id that opens it
 * to whoever gets the link; null for an unknown module or when no session id can be had.
 */
suspend fun getShareUrl(type: String, familyId: String?, date: String): String? {
    // The type must match one of these names exactly. Any other type returns null before any
    // request is made.
    val page = when (type) {
        "Heart" -> Api.SharePage.HEART
        "Sleep" -> Api.SharePage.SLEEP
        "SportRecord" -> Api.SharePage.SPORT
        "BloodPressure" -> Api.SharePage.BP
        "SpO2" -> Api.SharePage.SPO2H
        "BloodSugar" -> Api.SharePage.BS
        "Temperature" -> Api.SharePage.TEMP
        "BloodLipids" -> Api.SharePage.BF
        "Weight" -> Api.SharePage.WEIGHT
        else -> return null
    }
    // A null or empty member id also returns null without a request.
    if (familyId.isNullOrEmpty()) return null
    // tryAwait gives null when the request fails, so a failed request also ends in null.
    val sessionId = getRequest(Api.Share.GET_SHARE_ID, hashMapOf("uid" to familyId))
        .toParser(object : ResultBodyDataParser<String>() {}).tryAwait() ?: return null
    return "$page?familyUserId=$familyId&date=$date&sessionId=$sessionId"
}
