package com.solmetec.iben.module.home.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solmetec.iben.entity.CardModuleX
import com.solmetec.iben.entity.HomeHead
import com.solmetec.iben.entity.HomeHisItem
import com.solmetec.iben.entity.HomePreWarnMsg
import com.solmetec.iben.entity.HomeSubCard
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.getCacheOnly
import com.solmetec.iben.network.getRequest
import kotlinx.coroutines.coroutineScope
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class HomeViewModel : ViewModel() {

    val headLiveData = MutableLiveData<HomeHead?>()
    val subCardsLiveData = MutableLiveData<List<HomeSubCard>>()
    val cardsLiveData = MutableLiveData<List<CardModuleX>?>()
    val hisItemLiveData = MutableLiveData<HomeHisItem>()
    val preWarnLiveData = MutableLiveData<Boolean>()

    /**
     * 加载首页相关的数据
     */
    suspend fun loadHomePageInfo(useCache: Boolean = false) {
        UserConfigMMKV.loadFamilyList()
        loadHeadInfo(useCache)
        loadSubCardList(useCache)
        loadCardList(useCache)
        loadHisItemList(useCache)
        loadPreMsgStatus()
    }

    /**
     * 加载预警消息是否有未读
     */
    private suspend fun loadPreMsgStatus() {
        coroutineScope {
            val params = HashMap<String, Any?>()
            params["uid"] = UserConfigMMKV.user?.uid
            params["msgGroup"] = 3
            val data = "/sys/message/user/list/message"
                .getRequest(params, false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(object : ResultBodyArrayParser<HomePreWarnMsg>() {}).async(this).tryAwait()
            preWarnLiveData.postValue(data?.any { it.readState == 0 } ?: false)
        }
    }

    /**
     * 加载头部信息
     */
    private suspend fun loadHeadInfo(useCache: Boolean = false) {
        coroutineScope {
            val param = hashMapOf(
                "uid" to UserConfigMMKV.selectedFamilyId
            )
            val data = if (useCache) {
                "/user/info/getUserHomeInfo".getCacheOnly(param)
                    .toParser(object : ResultBodyDataParser<HomeHead>() {}).tryAwait()
            } else {
                "/user/info/getUserHomeInfo"
                    .getRequest(param, false, true, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(object : ResultBodyDataParser<HomeHead>() {}).async(this).tryAwait()
            }
            headLiveData.postValue(data)
        }
    }

    /**
     * 加载子卡片数据
     */
    private suspend fun loadSubCardList(useCache: Boolean = false) {
        coroutineScope {
            val params = HashMap<String, Any?>()
            params["mainUserId"] = UserConfigMMKV.user?.uid
            params["familyUserId"] = UserConfigMMKV.selectedFamilyId
            val data = if (useCache) {
                "/healthModule/getHealthModuleList".getCacheOnly(params)
                    .toParser(object : ResultBodyArrayParser<HomeSubCard>() {}).tryAwait()
            } else {
                "/healthModule/getHealthModuleList"
                    .getRequest(params, false, true, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(object : ResultBodyArrayParser<HomeSubCard>() {}).async(this).tryAwait()
            }
            subCardsLiveData.postValue(data.orEmpty())
        }
    }

    /**
     * 加载卡片数据
     */
    private suspend fun loadCardList(useCache: Boolean = false) {
        coroutineScope {
            val params = HashMap<String, Any?>()
            params["fetchHealth"] = true
            params["visible"] = 1
            params["mainUserId"] = UserConfigMMKV.user?.uid
            params["familyUserId"] = UserConfigMMKV.selectedFamilyId

            val data = if (useCache) {
                "/user/home/getHealthCards".getCacheOnly(params)
                    .toParser(object : ResultBodyArrayParser<CardModuleX>() {}).tryAwait()
            } else {
                "/user/home/getHealthCards"
                    .getRequest(params, false, true, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(object : ResultBodyArrayParser<CardModuleX>() {}).async(this).tryAwait()
            }
            cardsLiveData.postValue(data)
        }
    }

    /**
     * 加载近期数据
     */
    private suspend fun loadHisItemList(useCache: Boolean = false) {
        coroutineScope {
            val params = HashMap<String, Any?>()
            params["mainUserId"] = UserConfigMMKV.user?.uid
            params["familyUserId"] = UserConfigMMKV.selectedFamilyId
            val data = if (useCache) {
                "/user/home/reportDailyTotal".getCacheOnly(params)
                    .toParser(object : ResultBodyDataParser<HomeHisItem>() {}).tryAwait()
            } else {
                "/user/home/reportDailyTotal"
                    .getRequest(params, false, true, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(object : ResultBodyDataParser<HomeHisItem>() {}).async(this).tryAwait()
            }
            hisItemLiveData.postValue(data ?: HomeHisItem())
        }
    }


}
