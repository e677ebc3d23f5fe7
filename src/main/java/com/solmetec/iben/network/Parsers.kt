/*
 * Turns an HTTP reply into the server's envelope and then into the caller's type. toResultBody
 * reads the envelope with data left as raw JSON, throws on a non-200 code, and only then converts
 * data. The three parsers differ in what they return: the whole envelope, its data with fallbacks
 * for a missing value, or a list.
 */
package com.solmetec.iben.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import okhttp3.Response
import rxhttp.wrapper.parse.TypeParser
import java.lang.reflect.Type

/**
 * The server's reply envelope; code 200 is success.
 */
data class ResultBody<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)

/**
 * A reply whose code is not 200, with the server's message.
 */
class ServerException(val code: Int, msg: String?) : RuntimeException(msg)

/**
 * One Gson instance shared by all the parsers.
 */
private val gson = Gson()

private fun <T> Response.toResultBody(type: Type): ResultBody<T> {
    /**
     * Data stays a JsonElement here so the code is checked before data is converted, and a refusal
     * whose data does not fit T still throws ServerException. ResultBody's fields all have
     * defaults, so a reply with no code reads as 0 and counts as a refusal.
     */
    val envelope: ResultBody<JsonElement> =
        gson.fromJson(body!!.string(), TypeToken.getParameterized(ResultBody::class.java, JsonElement::class.java).type)
    if (envelope.code != 200) throw ServerException(envelope.code, envelope.msg)
    /**
     * JSON null counts as missing and converts to null below. Example: data {"a":1} asked as
     * String gives the text {"a":1}, while data "abc" gives abc.
     */
    val data = envelope.data?.takeUnless { it.isJsonNull }
    // An object asked for as String comes back as its JSON text
    @Suppress("UNCHECKED_CAST")
    val value = if (data != null && type == String::class.java && !data.isJsonPrimitive) data.toString() as T
    else gson.fromJson<T>(data, type)
    return ResultBody(envelope.code, envelope.msg, value)
}

/** The whole envelope; throws [ServerException] when the code is not 200. */
open class ResultBodyParser<T> : TypeParser<ResultBody<T>>() {
    override fun onParse(response: Response) = response.toResultBody<T>(type)
}

/** The envelope's data; a missing data is "" for String and Unit for Any, and an error otherwise. */
open class ResultBodyDataParser<T> : TypeParser<T>() {
    @Suppress("UNCHECKED_CAST")
    override fun onParse(response: Response): T = response.toResultBody<T>(type).data ?: when (type) {
        String::class.java -> ""
        Any::class.java, Unit::class.java -> Unit
        else -> throw IllegalStateException("no data")
    } as T
}

/** The envelope's data as a list; a missing data is an empty list. */
open class ResultBodyArrayParser<T> : TypeParser<List<T>>() {
    override fun onParse(response: Response): List<T> =
        response.toResultBody<List<T>>(TypeToken.getParameterized(List::class.java, type).type).data ?: emptyList()
}
