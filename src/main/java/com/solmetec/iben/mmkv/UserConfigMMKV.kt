package com.solmetec.iben.mmkv

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.solmetec.iben.entity.RelativeX
import com.solmetec.iben.entity.User
import com.tencent.mmkv.MMKV

/**
 * The signed-in user's data, cleared on sign-out.
 */
object UserConfigMMKV {
    private val kv get() = MMKV.mmkvWithID("user_config")

    /** The stored text and the user read from it: a change made to that user stays until the store changes. */
    private var read: Pair<String, User>? = null

    var user: User?
        get() = kv.decodeString("user", null)?.let { json ->
            read?.takeIf { it.first == json }?.second ?: Gson().fromJson(json, User::class.java).also { read = json to it }
        }
        set(value) {
            if (value == null) kv.removeValueForKey("user") else kv.encode("user", Gson().toJson(value))
        }

    val liveUser = MutableLiveData<User?>()

    @JvmName("getUserOf")
    fun getUser(): User? = user

    /** The family member whose data the screens show; the user's own uid until another is picked. */
    var selectedFamilyId: String
        get() = kv.decodeString("selectedFamilyId", null) ?: user?.uid.orEmpty()
        set(value) {
            kv.encode("selectedFamilyId", value)
        }

    @JvmName("getSelectedFamilyIdOf")
    fun getSelectedFamilyId(): String = selectedFamilyId

    val liveFamilyList = MutableLiveData<List<RelativeX>>()

    fun clear() {
        kv.clearAll()
        liveFamilyList.postValue(null)
    }
}
