/*
 * Holds the health tab's head data and risk list as LiveData. loadHealthSummaryInfo fills both
 * from one user home info request for the selected member. Both values are set with postValue, so
 * the loader may run off the main thread.
 */
package com.solmetec.iben.module.home.health

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solmetec.iben.entity.HealthRisk
import com.solmetec.iben.entity.HomeHead
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.getRequest
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class HealthViewModel : ViewModel() {

    val headLiveData = MutableLiveData<HomeHead?>()
    val riskListLiveData = MutableLiveData<MutableList<HealthRisk>>()

    /**
     * Loads the selected member's head: the watch, the risk status and the risks.
     */
    suspend fun loadHealthSummaryInfo() {
        // The cache mode asks the network first and reads the cache only when the request fails.
        val head = "/user/info/getUserHomeInfo"
            .getRequest(hashMapOf("uid" to UserConfigMMKV.selectedFamilyId), false, true, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
            .toParser(object : ResultBodyDataParser<HomeHead>() {}).tryAwait()
        // When the request fails, head is null, so observers get null and, on the next line, an
        // empty risk list.
        headLiveData.postValue(head)
        // Each risk of the head is wrapped as a HealthRisk; a null riskList gives an empty mutable
        // list.
        riskListLiveData.postValue(head?.riskList.orEmpty().map { HealthRisk(it) }.toMutableList())
    }
}
