/*
 * Sets up the HTTP client once at start: initNetwork gives RxHttpPlugins a cache directory, a base
 * URL source and a block of headers. HttpKit supplies the locale and version values for those
 * headers, each read anew on every access rather than kept.
 */
package com.solmetec.iben.network

import android.app.Application
import com.solmetec.iben.BuildConfig
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.mmkv.UserConfigMMKV
import rxhttp.RxHttpPlugins
import java.io.File
import java.util.Locale

/**
 * What the server is told about the app in every request's headers.
 */
object HttpKit {
    val currentCountry: String get() = Locale.getDefault().country

    val currentLanguage: String get() = Locale.getDefault().language

    /**
     * A null versionName becomes "".
     */
    val appVersionName: String
        get() = CommonApp.obtain().run { packageManager.getPackageInfo(packageName, 0).versionName.orEmpty() }

    /**
     * The property getter already has the JVM name getCurrentCountry, so the function needs
     * another one. The same holds for the language pair below.
     */
    @JvmName("currentCountryOf")
    fun getCurrentCountry() = currentCountry

    @JvmName("currentLanguageOf")
    fun getCurrentLanguage() = currentLanguage
}

/**
 * Points requests at Api.Url.BASE_URL (read at each request), keeps their cache under the app's cache
 * directory and gives them the common headers.
 */
fun initNetwork(app: Application) = RxHttpPlugins.init(File(app.cacheDir, "rxhttp"), { Api.Url.BASE_URL }) {
    addHeader("appId", BuildConfig.APP_ID)
    addHeader("appSecret", BuildConfig.APP_SECRET)
    addHeader("country", HttpKit.currentCountry)
    addHeader("deviceFlag", "e")
    addHeader("lang", HttpKit.currentLanguage)
    addHeader("version", HttpKit.appVersionName)
    // Sent only while a stored user has a token; before sign-in, requests go without it.
    UserConfigMMKV.user?.token?.let { addHeader("token", it) }
}
