/*
 * Keeps the signed-in user and the selected family member in the MMKV store "user_config". Both
 * are mirrored in LiveData for screens to observe, together with the fetched family list. The user
 * is stored as Gson JSON, and reads reuse one parsed instance while the stored text is unchanged.
 * The selected member falls back to the user's own uid, and loadFamilyList resets the selection
 * when that member is missing from the fetched list.
 */
package com.solmetec.iben.mmkv

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.solmetec.iben.entity.RelativeX
import com.solmetec.iben.entity.User
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.getRequest
import com.tencent.mmkv.MMKV
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * The signed-in user's data, cleared on sign-out.
 */
object UserConfigMMKV {
    private val kv get() = MMKV.mmkvWithID("user_config")

    /** The stored text and the user read from it: a change made to that user stays until the store changes. */
    private var read: Pair<String, User>? = null

    /**
     * Returns the cached User when the stored JSON equals read.first; otherwise it parses the JSON
     * and caches the result. A missing key gives null. So a change made through updateInfo is seen
     * by later reads, but it reaches the store only when user is set.
     */
    var user: User?
        get() = kv.decodeString("user", null)?.let { json ->
            read?.takeIf { it.first == json }?.second ?: Gson().fromJson(json, User::class.java).also { read = json to it }
        }
        set(value) {
            // Writing does not refresh read. The next read finds different JSON and parses a new
            // instance.
            if (value == null) kv.removeValueForKey("user") else kv.encode("user", Gson().toJson(value))
            // postValue delivers on the main thread, so the setter may run on any thread. Quick
            // successive posts may reach observers only as the last value.
            liveUser.postValue(value)
        }

    /**
     * Initialized from the store at the object's first use. It is declared after read, so read's
     * null initializer runs first and does not wipe the cache this initializer fills.
     */
    val liveUser = MutableLiveData(user)

    @JvmName("getUserOf")
    fun getUser(): User? = user

    @JvmName("setUserOf")
    fun setUser(user: User?) {
        this.user = user
    }

    /** Marks that the user has set their daily goals. */
    fun setTargetFlagSet(set: Boolean) = kv.encode("targetFlagSet", set)

    @JvmName("getLiveUserOf")
    fun getLiveUser() = liveUser

    /** The family member whose data the screens show; the user's own uid until another is picked. */
    var selectedFamilyId: String
        get() = kv.decodeString("selectedFamilyId", null) ?: user?.uid.orEmpty()
        set(value) {
            // The setter only stores the id. setCurrentFamilyId also posts to
            // liveSelectedFamilyId.
            kv.encode("selectedFamilyId", value)
        }

    @JvmName("getSelectedFamilyIdOf")
    fun getSelectedFamilyId(): String = selectedFamilyId

    /**
     * Holds the id from the first use of the object. After that, only setCurrentFamilyId posts to
     * it.
     */
    val liveSelectedFamilyId = MutableLiveData<String?>(selectedFamilyId)

    @JvmName("getLiveSelectedFamilyIdOf")
    fun getLiveSelectedFamilyId() = liveSelectedFamilyId

    /** Shows [familyUserId]'s data from now on. */
    fun setCurrentFamilyId(familyUserId: String) {
        // Returns early only when both the store and the LiveData already hold the id, so a stale
        // LiveData value still gets posted.
        if (familyUserId == selectedFamilyId && liveSelectedFamilyId.value == familyUserId) return
        selectedFamilyId = familyUserId
        liveSelectedFamilyId.postValue(familyUserId)
    }

    /** True while the screens show the user's own data. */
    val isShowingMyInfo: Boolean
        get() = selectedFamilyId == user?.uid

    @JvmName("isShowingMyInfoOf")
    fun isShowingMyInfo(): Boolean = isShowingMyInfo

    val liveFamilyList = MutableLiveData<List<RelativeX>>()

    @JvmName("getLiveFamilyListOf")
    fun getLiveFamilyList() = liveFamilyList

    /** Fetches the user's family, the user first; a member that is gone is no longer selected. Null if it failed. */
    suspend fun loadFamilyList(): List<RelativeX>? {
        // Without a signed-in user, nothing is fetched and null is returned.
        val uid = user?.uid ?: return null
        // REQUEST_NETWORK_FAILED_READ_CACHE tries the network first and falls back to rxhttp's
        // cached response. tryAwait gives null on failure instead of throwing.
        val list = getRequest("/family/getFms", hashMapOf("mainUserId" to uid), false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
            .toParser(object : ResultBodyArrayParser<RelativeX>() {}).tryAwait() ?: return null
        // For example, if the selected member "b" is absent from a list of "a" and "c", the
        // selection returns to the user's own uid before the list is posted.
        if (list.none { it.familyUserId == selectedFamilyId }) setCurrentFamilyId(uid)
        liveFamilyList.postValue(list)
        return list
    }

    fun clear() {
        // Wipes user and selectedFamilyId together. The user getter then returns null, and
        // selectedFamilyId falls back to an empty id because there is no uid.
        kv.clearAll()
        // Observers of the family list receive an empty list.
        liveFamilyList.postValue(emptyList())
    }
}
