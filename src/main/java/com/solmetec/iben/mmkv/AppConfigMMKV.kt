/*
 * Reads and writes app-wide flags in the MMKV store "app_config". It is separate from the
 * "user_config" store that UserConfigMMKV clears, so these flags survive sign-out. Each flag
 * defaults to false until written, except notificationToggle, which defaults to true.
 */
package com.solmetec.iben.mmkv

import com.tencent.mmkv.MMKV

/**
 * Settings of the app itself, kept across sign-ins.
 */
object AppConfigMMKV {
    /**
     * Looks up the store on every access instead of holding an instance.
     */
    private val kv get() = MMKV.mmkvWithID("app_config")

    var hasShowGuidance: Boolean
        get() = kv.decodeBool("hasShowGuidance", false)
        set(value) {
            kv.encode("hasShowGuidance", value)
        }

    var hasAgreedProtocol: Boolean
        get() = kv.decodeBool("hasAgreedProtocol", false)
        set(value) {
            kv.encode("hasAgreedProtocol", value)
        }

    /** Whether push messages may notify the user. */
    val notificationToggle: Boolean
        get() = kv.decodeBool("notificationToggle", true)

    fun getHasShowFirstUseGuide(): Boolean = kv.decodeBool("hasShowFirstUseGuide", false)

    fun setHasShowFirstUseGuide(value: Boolean) {
        kv.encode("hasShowFirstUseGuide", value)
    }
}
