/*
 * Builds the RxHttp calls the screens use and attaches the envelope parsers. The main getRequest
 * and postRequest pick a cache mode from enableCache unless one is given; the other overloads map
 * their arguments onto them. The helpers at the end pair a request with ResultBodyDataParser or
 * ResultBodyArrayParser. The suspend ones await and throw; the others return the parser call for
 * the caller to await or tryAwait.
 */
package com.solmetec.iben.network

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.wrapper.param.RxHttp

/*
 * Requests to Api.Url.BASE_URL: GET sends the params as its query, POST and DELETE as a JSON body; null values
 * are dropped. Nothing is encrypted, so enableEncrypt has no effect; enableCache without a cacheMode keeps the
 * reply for when the network fails.
 */

fun getRequest(
    path: String, param: Map<String, Any?>, enableEncrypt: Boolean = false, enableCache: Boolean = false,
    cacheMode: CacheMode = if (enableCache) CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE else CacheMode.ONLY_NETWORK
): RxHttp = RxHttp.get(path).addAll(param).setCacheMode(cacheMode)

/**
 * The default in the function above works this way: enableCache true with no cacheMode gives
 * REQUEST_NETWORK_FAILED_READ_CACHE, and false gives ONLY_NETWORK. A cacheMode given outright
 * wins, as it does here.
 */
fun getRequest(path: String, param: Map<String, Any?>, cacheMode: CacheMode, needCache: Boolean) =
    getRequest(path, param, false, needCache, cacheMode)

/**
 * Always passes enableCache as false; the cacheMode given decides the caching alone.
 */
fun getRequest(url: String, paramsMap: Map<String, Any?>, cacheMode: CacheMode, isEncrypt: Boolean, isLoadingDialog: Boolean) =
    getRequest(url, paramsMap, isEncrypt, false, cacheMode)

@JvmName("getRequestTo")
fun String.getRequest(param: Map<String, Any?>, enableEncrypt: Boolean, enableCache: Boolean, cacheMode: CacheMode) =
    getRequest(this, param, enableEncrypt, enableCache, cacheMode)

/** Answers only from what an earlier request with the same params left in the cache. */
fun String.getCacheOnly(param: Map<String, Any?>): RxHttp = RxHttp.get(this).addAll(param).setCacheMode(CacheMode.ONLY_CACHE)

/**
 * The same cache-mode rule as the main getRequest.
 */
fun postRequest(
    path: String, param: Map<String, Any?>, enableEncrypt: Boolean = false, enableCache: Boolean = false,
    cacheMode: CacheMode = if (enableCache) CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE else CacheMode.ONLY_NETWORK
): RxHttp = RxHttp.postJson(path).addAll(param).setCacheMode(cacheMode)

/**
 * No cache mode is set on deletes.
 */
fun deleteRequest(path: String, param: Map<String, Any?>): RxHttp = RxHttp.deleteJson(path).addAll(param)

/**
 * A new anonymous subclass per call captures the reified T in its generic superclass, which is
 * where TypeParser reads its type from.
 */
inline fun <reified T> RxHttp.getData() = toParser(object : ResultBodyDataParser<T>() {})

/**
 * Another name for getData above.
 */
inline fun <reified T> RxHttp.toResultData() = getData<T>()

inline fun <reified T> RxHttp.getList() = toParser(object : ResultBodyArrayParser<T>() {})

/**
 * Awaits and throws on failure. The named cacheMode argument routes to the first getRequest with
 * its defaults.
 */
suspend inline fun <reified T> getData(url: String, params: Map<String, Any?>, cacheMode: CacheMode = CacheMode.ONLY_NETWORK): T =
    getRequest(url, params, cacheMode = cacheMode).getData<T>().await()

inline fun <reified T> getList(url: String, params: Map<String, Any?>, cacheMode: CacheMode = CacheMode.ONLY_NETWORK) =
    getRequest(url, params, cacheMode = cacheMode).getList<T>()

/**
 * The unawaited form of the getData above.
 */
inline fun <reified T> getDataAsync(url: String, params: Map<String, Any?>, cacheMode: CacheMode = CacheMode.ONLY_NETWORK) =
    getRequest(url, params, cacheMode = cacheMode).getData<T>()

suspend inline fun <reified T> postForData(url: String, params: Map<String, Any?>): T =
    postRequest(url, params).getData<T>().await()

/**
 * Returns the parser call unawaited. With T as Any, a success reply without data gives Unit.
 */
inline fun <reified T> postForResult(url: String, params: Map<String, Any?>, cacheMode: CacheMode = CacheMode.ONLY_NETWORK) =
    postRequest(url, params, cacheMode = cacheMode).getData<T>()
