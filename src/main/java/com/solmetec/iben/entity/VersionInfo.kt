package com.solmetec.iben.entity

/** The latest version of the app that the server offers. */
data class VersionInfo(
    val versionCode: Int = 0,
    val versionName: String? = null,
    val updateContent: String? = null,
    val downloadUrl: String? = null,
)
