/*
 * Shows one family member's health-watch page: their profile, the bound device's model and latest
 * location, and a per-series expandable function list whose taps open series-specific setting
 * screens or send device commands. doExtra runs the first load behind a loading layout, calling
 * loadUserInfo, loadDeviceModelInfo and loadDeviceSettingInfo in that order, and builds the list
 * adapter once. onSupportVisible repeats the three loads after that first load has succeeded. The
 * loaders write shared state into the host UserWatchInfoActivity (imei, modelInfo, alertConfig,
 * per-series settings), and the click routing and the network services read that state.
 */
package com.solmetec.iben.module.device

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.SimpleItemAnimator
import com.amap.api.services.core.LatLonPoint
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.toMD5
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.AlertConfig
import com.solmetec.iben.entity.DeviceInfoData
import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.entity.L18DeviceSetting
import com.solmetec.iben.entity.MF2DeviceSetting
import com.solmetec.iben.entity.MF3DeviceSetting
import com.solmetec.iben.entity.PlatformSupportDevice
import com.solmetec.iben.entity.RelativeDetail
import com.solmetec.iben.entity.User
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.loadsir.ListErrorCallback
import com.solmetec.iben.loadsir.ListLoadingCallback
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.device.l18mf5.FSeriesMemoListFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesAlarmClockListFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesAlertSettingFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesAtrialFibrillationSettingFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesContactFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesFootPrintMapFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesNetworkService
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesSOSFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesSleepTimeFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesUploadHrAndBPSettingFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesUploadLocationSettingFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesUploadSpo2hSettingFragment
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesUploadTempSettingFragment
import com.solmetec.iben.module.device.mf2.MF2AlarmListFragment
import com.solmetec.iben.module.device.mf2.MF2AlertSettingFragment
import com.solmetec.iben.module.device.mf2.MF2ContactFragment
import com.solmetec.iben.module.device.mf2.MF2FootPrintMapFragment
import com.solmetec.iben.module.device.mf2.MF2HRVSetFragment
import com.solmetec.iben.module.device.mf2.MF2HrSetFragment
import com.solmetec.iben.module.device.mf2.MF2LocationSetFragment
import com.solmetec.iben.module.device.mf2.MF2NetworkService
import com.solmetec.iben.module.device.mf2.MF2PPGSetFragment
import com.solmetec.iben.module.device.mf2.MF2SOSSetFragment
import com.solmetec.iben.module.device.mf2.MF2Spo2hSetFragment
import com.solmetec.iben.module.device.mf2.MF2TempSetFragment
import com.solmetec.iben.module.device.mf2.MF2UploadSetFragment
import com.solmetec.iben.module.device.mf3.MF3AlertSettingFragment
import com.solmetec.iben.module.device.mf3.MF3HrSetFragment
import com.solmetec.iben.module.device.mf3.MF3LocationSetFragment
import com.solmetec.iben.module.device.mf3.MF3NetworkService
import com.solmetec.iben.module.device.mf3.MF3Spo2hSetFragment
import com.solmetec.iben.module.fence.FenceSettingActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.home.mine.UserInfoActivity
import com.solmetec.iben.module.scan.ScanQRCodeActivity
import com.solmetec.iben.common.ListDialogFragment
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.getErrorMsg
import com.solmetec.iben.network.getList
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showSuccessToast
import androidx.fragment.app.DialogFragment
import rxhttp.toParser
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postForData
import com.solmetec.iben.network.toResultData
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getAddressDesc
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.newInputDialog
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_user_watch_info.*
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class UserWatchInfoFragment : CommonFragment() {
    /**
     * Lazy cast of the host. The fragment must live inside UserWatchInfoActivity, or the first
     * access throws ClassCastException.
     */
    val watchActivity by lazy { supportActivity as UserWatchInfoActivity }
    private lateinit var loadService: LoadService<*>
    private lateinit var watchFunAdapter: DeviceFunctionAdapter
    /**
     * Becomes true only at the end of a successful doExtra block. onSupportVisible checks it, so
     * refreshes happen only after the adapter and host state exist.
     */
    private var isLoaded = false

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. changeWatchConfirmed launches the QR scanner through this
     * launcher.
     */
    private val changeWatchLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }

        // The scanner returns the new IMEI under "arg1". A cancelled scan or an empty value ends
        // the flow with no request sent.
        val newImei = result.data?.getStringExtra("arg1")
        if (newImei.isNullOrEmpty()) {
            return@registerForActivityResult
        }

        // Ownership decides the path. For another member's watch, UserWatchUnbindFragment handles
        // the change and receives ACTION_CHANGE_DEVICE plus the new IMEI. Only the signed-in
        // user's own page calls changeBindWatch directly.
        if (watchActivity.userId != UserConfigMMKV.user?.uid) {
            start(UserWatchUnbindFragment::class.java.newInstance().apply {
                arguments = bundleOf("arg1" to UserWatchUnbindFragment.ACTION_CHANGE_DEVICE, "arg2" to newImei)
            })
        } else {
            // execute takes the work block, an error handler (null here), a start block and an end
            // block. The start and end blocks show and hide the progress dialog around the
            // request.
            rxLifeScope.execute(
                {
                    // changeBindWatch has already shown its own toast when it returns false
                    // because the device is unsupported. This error toast follows any false
                    // result.
                    if (changeBindWatch(newImei).not()) showErrorToast(R.string.change_fail)
                    else start(UserWatchResultFragment.changeSuccess())
                },
                null,
                {
                    showProgressDialog(R.string.operating)
                },
                {
                    dismissProgressDialog()
                }
            )
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_user_watch_info
    }

    override fun initialize() {
        // Only the user's own page gets a fixed title. Other members' pages get a title built from
        // the nickname in loadUserInfo.
        if (watchActivity.userId == UserConfigMMKV.user?.uid) {
            setAppBarTitle(R.string.my_health_watch)
        }
        // Placeholder adapter with no groups. It lets doExtra's groupCount check see zero and
        // build the real adapter. It also gives loadDeviceSettingInfo an adapter to notify before
        // the real one exists.
        watchFunAdapter = DeviceFunctionAdapter(arrayListOf())
        // LoadSir wraps the scroll view, so loadService can swap in the loading, error or content
        // state.
        loadService = LoadSir.getDefault().register(nestedScrollView)
        // The delete-family action is shown only on another member's page. A user cannot remove
        // themself.
        appBarRightText.visibility = if (watchActivity.userId != UserConfigMMKV.user?.uid) View.VISIBLE else View.GONE
        appBarRightText.setTextColor(forColor(R.color.label_error))
        appBarRightText.setText(R.string.delete)
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            watchActivity.onBackPressedSupport()
        }

        appBarRightText.setOnClickListener {
            // deleteFamily runs only after the user confirms the alert dialog.
            newAlertDialog(R.string.confirm_delete_family, {
                deleteFamily()
            })
        }

        nickNameLayout.setOnClickListener {
            // The input is prefilled with the displayed nickname. updateNickName sends the
            // confirmed text together with the relation currently shown.
            newInputDialog(
                message = R.string.edit_nickname,
                hint = R.string.input_nickname_here,
                originInput = nickName.text?.toString(),
                confirmBlock = {
                    updateNickName(it)
                }
            )
        }

        relationLayout.setOnClickListener {
            val user = UserConfigMMKV.user
            // A user cannot edit their own relation. For other members, editRelation needs a
            // coroutine because it fetches the relation dictionary first.
            if (user?.uid == watchActivity.userId) {
                showCenterToast(R.string.can_not_edit_self_relation)
            } else {
                rxLifeScope.launch {
                    editRelation()
                }
            }
        }

        userInfoEntrance.setOnClickListener {
            // UserInfoActivity receives the viewed member's id under "arg1".
            startActivity(Intent(supportActivity, UserInfoActivity::class.java).also {
                it.putExtra("arg1", watchActivity.userId)
            })
        }

        watchInfoLayout.setOnClickListener {
            start(UserWatchDetailFragment())
        }

        changeWatch.setOnClickListener {
            newAlertDialog(R.string.confirm_change_health_watch, {
                changeWatchConfirmed()
            })
        }

        unbindWatch.setOnClickListener {
            newAlertDialog(R.string.sure_to_unbind_device, {
                unbindWatchConfirmed()
            })
        }
    }

    override fun doExtra() {
        rxLifeScope.execute(
            {
                // A missing user id throws, which routes to the error callback and shows the list
                // error layout. Without this, requests would go out with a null id.
                if (watchActivity.userId == null) {
                    throw Exception()
                }
                // loadUserInfo runs first because it may fill watchActivity.imei, which both device requests
                // send as uuid. loadDeviceModelInfo must finish before the when below reads
                // modelInfo.product.
                loadUserInfo()
                loadDeviceModelInfo()
                loadDeviceSettingInfo()
                // Product names are upper-cased with Locale.ROOT before matching, so for example
                // "iben-mf2" selects mf2FunList. A null or unknown product gives an empty list,
                // and the page then shows no functions.
                val funList = when (watchActivity.modelInfo?.product?.uppercase(Locale.ROOT)) {
                    "IBEN-L18" -> watchActivity.l18FunList
                    "IBEN-MF2" -> watchActivity.mf2FunList
                    "IBEN-A1000" -> watchActivity.mf3FunList
                    else -> arrayListOf()
                }

                // The real adapter is built only while the current one has no groups. In practice
                // that means the first successful load replaces the empty placeholder from
                // initialize.
                if (watchFunAdapter.groupCount <= 0) {
                    val expandableItemManager = RecyclerViewExpandableItemManager(null)
                    watchFunAdapter = DeviceFunctionAdapter(funList).also {
                        watchFunRecyclerView.adapter = expandableItemManager.createWrappedAdapter(it)
                    }
                    (watchFunRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                    expandableItemManager.attachRecyclerView(watchFunRecyclerView)
                    // Every group starts expanded, so all functions are visible without a tap.
                    expandableItemManager.expandAll()
                    // Callbacks are set on the new watchFunAdapter instance. Attaching them before
                    // this point would leave them on the discarded placeholder.
                    setAdapterItemClick()
                }
                // Set last, so an exception in any load leaves reloads in onSupportVisible
                // disabled.
                isLoaded = true
            },
            {
                loadService.showCallback(ListErrorCallback::class.java)
            },
            {
                loadService.showCallback(ListLoadingCallback::class.java)
            },
            {
                loadService.showSuccess()
            }
        )
    }

    /**
     * Runs each time the fragment becomes visible again, for example after returning from a
     * setting screen, so edited settings and status are re-read.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (!isLoaded) {
            return
        }
        // Refresh uses the same load order as doExtra, because the device requests depend on the
        // imei and the click routing depends on modelInfo. It does not switch the loading layout.
        rxLifeScope.launch {
            loadUserInfo()
            loadDeviceModelInfo()
            loadDeviceSettingInfo()
        }
    }

    private suspend fun loadUserInfo() {
        val mainUserId = UserConfigMMKV.user?.uid
        // REQUEST_NETWORK_FAILED_READ_CACHE tries the network first and falls back to the cached
        // response on failure. All three loaders use this mode.
        val responseBody = getData<String>(
            "/family/getFmBasic",
            hashMapOf("mainUserId" to mainUserId, "familyUserId" to watchActivity.userId),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )

        // The imei is taken from this response only when the host has none yet. An imei already
        // set on the host is kept.
        if (watchActivity.imei.isEmpty()) {
            val relativeDetail = JsonKit.getInstance().fromJson(responseBody, RelativeDetail::class.java)
            watchActivity.imei = relativeDetail.imei ?: ""
        }
        // The same JSON body is parsed three times, as RelativeDetail, User and AlertConfig, each
        // picking the fields it maps.
        val user = JsonKit.getInstance().fromJson(responseBody, User::class.java)
        if (watchActivity.userId != UserConfigMMKV.user?.uid) {
            // For another member, the base alert config comes from this family response.
            // loadDeviceSettingInfo later overwrites only its thresholds.
            watchActivity.alertConfig = JsonKit.getInstance().fromJson(responseBody, AlertConfig::class.java)
        }
        nickName.text = user.nickName
        relation.text = if (user.uid == UserConfigMMKV.user?.uid) forString(R.string.self) else user.relation
        fmNickName.text = user.fmNickName
        // Phone is assigned after email, so when both exist the phone number is what the label
        // shows.
        user.email?.let {
            phone.text = "${forString(R.string.email)}: $it"
        }
        user.phone?.let {
            phone.text = "${forString(R.string.phone_num)}: $it"
        }
        // The host keeps an empty string rather than null when the member has no phone.
        watchActivity.phone = user.phone.orEmpty()
        if (watchActivity.userId != UserConfigMMKV.user?.uid) {
            setAppBarTitle(String.format(forString(R.string.format_someone_watch), user.nickName))
        }
    }

    private suspend fun loadDeviceModelInfo() {
        // Stored on the host before the views update, because doExtra's list choice and the click
        // routing read modelInfo.product afterwards.
        watchActivity.modelInfo = getData<DeviceModelInfo>(
            "/device/getInfoByUuid",
            hashMapOf("uuid" to watchActivity.imei),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )

        ImageKit.with(this).load(watchActivity.modelInfo?.picturePath).into(watchImg)
        watchName.text = watchActivity.modelInfo?.deviceName
        watchType.text = "${forString(R.string.device_model)}: ${watchActivity.modelInfo?.deviceModel}"
        watchImei.text = "${forString(R.string.device_no)}: ${watchActivity.imei}"
        realTimeStatus.text = watchActivity.modelInfo?.onlineStr
    }

    /**
     * Loads the latest device data by imei and the user config by uid. It merges them into the
     * host's alert config and into one settings object per device series.
     */
    private suspend fun loadDeviceSettingInfo() {
        val deviceInfoData = getData<DeviceInfoData>(
            "/device/getByUuid",
            hashMapOf("uuid" to watchActivity.imei),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )

        // Missing coordinates become -1.0 before reverse geocoding with a 200 radius. A null
        // result or an empty formatted address falls back to the unknown-location text.
        val result = getAddressDesc(supportActivity, LatLonPoint(deviceInfoData.lat ?: -1.0, deviceInfoData.lon ?: -1.0), 200f)
        val addressDesc = result?.regeocodeAddress?.formatAddress
        latestLocation.text = "${forString(R.string.latest_location)}: ${if (addressDesc.isNullOrEmpty()) forString(R.string.unknown_location) else addressDesc}"
        latestTime.text = "${forString(R.string.update_time)}: ${deviceInfoData.updateTime}"

        // The config is queried by user id, not by imei. Its JSON body feeds both AlertConfig and
        // the three series settings below.
        val alertConfigResp = getData<String>(
            "/user/config/query",
            hashMapOf("uid" to watchActivity.userId),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )

        val alertConfig = JsonKit.getInstance().fromJson(alertConfigResp, AlertConfig::class.java)
        // On the user's own page, the whole fetched config replaces the host's. On another
        // member's page, only the five threshold fields are copied, and only when a config from
        // loadUserInfo already exists.
        if (UserConfigMMKV.user?.uid == watchActivity.userId) {
            watchActivity.alertConfig = alertConfig
        } else {
            watchActivity.alertConfig?.apply {
                heartMin = alertConfig.heartMin
                heartMax = alertConfig.heartMax
                spo2Min = alertConfig.spo2Min
                twMin = alertConfig.twMin
                twMax = alertConfig.twMax
            }
        }

        // Each device series keeps its own copy of the settings, filled with the latest device data
        watchActivity.mf3Setting = JsonKit.getInstance().fromJson(alertConfigResp, MF3DeviceSetting::class.java)?.apply {
            // Device fields come from the getByUuid response, not the config. The apply block is
            // skipped when parsing yields null, and the host setting stays null.
            electric = deviceInfoData.electric
            lat = deviceInfoData.lat ?: -1.0
            lon = deviceInfoData.lon ?: -1.0
            imei = deviceInfoData.imei
            phl = deviceInfoData.phl
            sos = deviceInfoData.sos
            updateTime = deviceInfoData.updateTime
        }
        // The series network service takes its IMEI from the merged setting, or an empty string
        // when the setting is null.
        MF3NetworkService.setImei(watchActivity.mf3Setting?.imei.orEmpty())

        watchActivity.l18Setting = JsonKit.getInstance().fromJson(alertConfigResp, L18DeviceSetting::class.java)?.apply {
            electric = deviceInfoData.electric
            lat = deviceInfoData.lat ?: -1.0
            lon = deviceInfoData.lon ?: -1.0
            imei = deviceInfoData.imei
            phl = deviceInfoData.phl
            sos = deviceInfoData.sos
            updateTime = deviceInfoData.updateTime
        }
        JiAiFSeriesNetworkService.setImei(watchActivity.l18Setting?.imei.orEmpty())

        // The third child of the first L18 group is switched on only when l18Setting.white equals
        // 1. A null setting leaves it off.
        watchActivity.l18FunList[0].children[2].also {
            whiteListFunction -> whiteListFunction.toggleState = watchActivity.l18Setting?.white == 1
        }
        // Refreshes adapter position 3 so the toggle shows the new state. It also runs on the
        // first load, while the placeholder adapter is still in place.
        watchFunAdapter.notifyItemChanged(3)

        watchActivity.mf2Setting = JsonKit.getInstance().fromJson(alertConfigResp, MF2DeviceSetting::class.java)?.apply {
            electric = deviceInfoData.electric
            lat = deviceInfoData.lat ?: -1.0
            lon = deviceInfoData.lon ?: -1.0
            imei = deviceInfoData.imei
            phl = deviceInfoData.phl
            sos = deviceInfoData.sos
            updateTime = deviceInfoData.updateTime
        }
        MF2NetworkService.setImei(watchActivity.mf2Setting?.imei.orEmpty())
    }

    /**
     * Public entry for editing the nickname and relation, both defaulting to empty strings.
     * UpdateFamilyInfoAction does the work, with the progress dialog around it.
     */
    fun updateFamilyInfo(
        nickNameStr: String = "",
        relationStr: String = ""
    ) {
        rxLifeScope.execute(
            {
                updateFamilyInfoRequest(nickNameStr, relationStr)
            },
            null,
            {
                showProgressDialog(R.string.operating)
            },
            {
                dismissProgressDialog()
            }
        )
    }

    private fun setAdapterItemClick() {
        // Only the new on/off state reaches SetWhiteSwitchCoroutine; the position argument is
        // ignored. The start and end helpers surround the request with progress UI.
        watchFunAdapter.onToggleChanged = { _, isOn ->
            rxLifeScope.execute(
                {
                    updateToggleState(isOn)
                },
                null,
                {
                    onToggleStart()
                },
                {
                    onToggleEnd()
                }
            )
        }

        // The product is read again at click time, and the positions index into the same series
        // list the adapter was built from. Clicks are ignored for any other product.
        watchFunAdapter.onItemClickBlock = { groupPosition, childPosition ->
            when (watchActivity.modelInfo?.product?.uppercase(Locale.ROOT)) {
                "IBEN-L18" -> {
                    val function = watchActivity.l18FunList[groupPosition].children[childPosition]
                    toL18Setting(function.nameRes)
                }
                "IBEN-MF2" -> {
                    val function = watchActivity.mf2FunList[groupPosition].children[childPosition]
                    toMF2Setting(function.nameRes)
                }
                "IBEN-A1000" -> {
                    val function = watchActivity.mf3FunList[groupPosition].children[childPosition]
                    toMF3Setting(function.nameRes)
                }
            }
        }
    }

    /**
     * Routes by the function's name resource id. An id with no branch does nothing.
     */
    private fun toMF3Setting(@StringRes titleRes: Int) {
        when (titleRes) {
            R.string.locate_setting -> {
                start(MF3LocationSetFragment())
            }
            R.string.hr_measure_alert_setting -> {
                start(MF3HrSetFragment())
            }
            R.string.spo2h_measure_alert_setting -> {
                start(MF3Spo2hSetFragment())
            }
            R.string.alert_reminder -> {
                start(MF3AlertSettingFragment())
            }
            R.string.fence_setting -> {
                // Fence settings need a user id. When it is null, the click returns without
                // opening anything.
                val userId = watchActivity.userId ?: return
                startActivity(Intent(supportActivity, FenceSettingActivity::class.java).also {
                    it.putExtra("arg1", userId)
                })
            }
            R.string.remind_take_medicine_set -> {
                ShowWebActivity.showUseMedAlert(supportActivity)
            }
        }
    }

    private fun toL18Setting(@StringRes titleRes: Int) {
        when (titleRes) {
            // Each L18 function id maps to its own screen. Remote shutdown and restart go through
            // a confirmation dialog instead.
            R.string.locate_setting -> start(JiAiFSeriesUploadLocationSettingFragment())
            R.string.hr_and_bp_frequency -> start(JiAiFSeriesUploadHrAndBPSettingFragment())
            R.string.spo2h_alert_setting -> start(JiAiFSeriesUploadSpo2hSettingFragment())
            R.string.temperature_menu -> start(JiAiFSeriesUploadTempSettingFragment())
            R.string.atrial_fibrillation_measure_setting -> start(JiAiFSeriesAtrialFibrillationSettingFragment())
            R.string.alarm_settings -> start(JiAiFSeriesAlarmClockListFragment())
            R.string.sleep_time -> start(JiAiFSeriesSleepTimeFragment())
            R.string.address_book -> start(JiAiFSeriesContactFragment())
            R.string.alert_reminder -> start(JiAiFSeriesAlertSettingFragment())
            R.string.event_memo -> start(FSeriesMemoListFragment())
            R.string.sos_help -> start(JiAiFSeriesSOSFragment())
            R.string.remote_shut_down -> {
                // The command is sent only after the user confirms, with a progress dialog shown
                // during the request.
                newAlertDialog("确认下发【远程关机】指令吗", {
                    rxLifeScope.execute(
                        {
                            remoteShutDownL18()
                        },
                        null,
                        {
                            showProgressDialog(R.string.operating)
                        },
                        {
                            dismissProgressDialog()
                        }
                    )
                })
            }
            R.string.restart_device -> {
                newAlertDialog("确认下发【重启设备】指令吗", {
                    rxLifeScope.execute(
                        {
                            restartDeviceL18()
                        },
                        null,
                        {
                            showProgressDialog(R.string.operating)
                        },
                        {
                            dismissProgressDialog()
                        }
                    )
                })
            }
            R.string.check_foot_print -> start(JiAiFSeriesFootPrintMapFragment())
            R.string.fence_setting -> {
                val userId = watchActivity.userId ?: return
                startActivity(Intent(supportActivity, FenceSettingActivity::class.java).also {
                    it.putExtra("arg1", userId)
                })
            }
            R.string.remind_take_medicine_set -> {
                ShowWebActivity.showUseMedAlert(supportActivity)
            }
        }
    }

    private fun toMF2Setting(@StringRes titleRes: Int) {
        when (titleRes) {
            // Same routing as the L18 list, using the MF2 screens. Shutdown, restart, find-device
            // and factory-reset each require a confirmation dialog first.
            R.string.locate_setting -> start(MF2LocationSetFragment())
            R.string.hr_measure_alert_setting -> start(MF2HrSetFragment())
            R.string.sos_help -> start(MF2SOSSetFragment())
            R.string.address_book -> start(MF2ContactFragment())
            R.string.temp_measure_alert_setting -> start(MF2TempSetFragment())
            R.string.spo2h_measure_alert_setting -> start(MF2Spo2hSetFragment())
            R.string.check_foot_print -> start(MF2FootPrintMapFragment())
            R.string.ppg_measure_setting -> start(MF2PPGSetFragment())
            R.string.hrv_measure_setting -> start(MF2HRVSetFragment())
            R.string.data_upload_interval_setting -> start(MF2UploadSetFragment())
            R.string.alarm_settings -> start(MF2AlarmListFragment())
            R.string.fence_setting -> {
                val userId = watchActivity.userId ?: return
                startActivity(Intent(supportActivity, FenceSettingActivity::class.java).also {
                    it.putExtra("arg1", userId)
                })
            }
            R.string.alert_setting -> start(MF2AlertSettingFragment())
            R.string.remote_shut_down -> {
                newAlertDialog("确认下发【远程关机】指令吗", {
                    rxLifeScope.execute(
                        {
                            remoteShutDownMF2()
                        },
                        null,
                        {
                            showProgressDialog(R.string.operating)
                        },
                        {
                            dismissProgressDialog()
                        }
                    )
                })
            }
            R.string.restart -> {
                newAlertDialog("确认下发【重启】指令吗", {
                    rxLifeScope.execute(
                        {
                            restartMF2()
                        },
                        null,
                        {
                            showProgressDialog(R.string.operating)
                        },
                        {
                            dismissProgressDialog()
                        }
                    )
                })
            }
            R.string.find_device -> {
                newAlertDialog("确认下发【查找设备】指令吗", {
                    rxLifeScope.execute(
                        {
                            findDeviceMF2()
                        },
                        null,
                        {
                            showProgressDialog(R.string.operating)
                        },
                        {
                            dismissProgressDialog()
                        }
                    )
                })
            }
            R.string.factory_reset -> {
                newAlertDialog("确认下发【恢复出厂设置】指令吗", {
                    rxLifeScope.execute(
                        {
                            factoryResetMF2()
                        },
                        null,
                        {
                            showProgressDialog(R.string.operating)
                        },
                        {
                            dismissProgressDialog()
                        }
                    )
                })
            }
        }
    }

    /**
     * Resolves the scanned IMEI in three steps: device model by uuid, then the platform-supported
     * device by the model's alias, then the change-match post. tryAwait returns null on a failed
     * request, so either lookup failing ends the flow with the unsupported-device toast and false.
     */
    suspend fun changeBindWatch(
        newImei: String
    ): Boolean {
        val deviceModelInfo = getRequest(
            "/device/getInfoByUuid",
            hashMapOf("uuid" to newImei)
        ).toResultData<DeviceModelInfo>().tryAwait()
        if (deviceModelInfo == null) {
            showCenterToast(R.string.no_support_device)
            return false
        }

        val supportDevice = getRequest(
            "/client/device/by/alias",
            hashMapOf("deviceAlias" to deviceModelInfo.deviceAlias)
        ).toResultData<PlatformSupportDevice>().tryAwait()
        if (supportDevice == null) {
            showCenterToast(R.string.no_support_device)
            return false
        }

        // The scanned IMEI is written into supportDevice, so the uuid below is the MD5 of the new
        // IMEI and newImei carries it.
        supportDevice.imei = newImei
        return postForData<Boolean>(
            "/user/device/changeMatch",
            hashMapOf<String, Any?>().also {
                it["protocolMode"] = supportDevice.protocolMode
                // The alias sent is deviceAlias when present, otherwise the device's alias field.
                it["alias"] = supportDevice.deviceAlias ?: supportDevice.alias
                it["product"] = supportDevice.product
                it["type"] = supportDevice.type
                it["country"] = HttpKit.getCurrentCountry()
                it["lang"] = HttpKit.getCurrentLanguage()
                it["name"] = supportDevice.name
                // "imei" carries the currently bound watch's IMEI, and "newImei" carries the
                // scanned one.
                it["imei"] = watchActivity.imei
                it["deviceDuid"] = supportDevice.deviceDuid
                it["uid"] = UserConfigMMKV.user?.uid
                it["uuid"] = supportDevice.imei?.toMD5()
                it["serverFlag"] = 2
                it["newImei"] = supportDevice.imei
            }
        )
    }

    private fun deleteFamily() {
        rxLifeScope.execute({
            // ONLY_NETWORK avoids a cached response, so success means the server accepted the
            // unbind. await throws on a failed result, which reaches the error toast.
            postRequest(
                "/family/unbind",
                hashMapOf<String, Any?>("familyUserId" to watchActivity.userId, "mainUserId" to UserConfigMMKV.user?.uid),
                false,
                false,
                CacheMode.ONLY_NETWORK
            ).toParser(object : ResultBodyParser<Any>() {}).await()
            showSuccessToast(R.string.delete_family_success)
            // If the deleted member was the selected family member, the selection falls back to
            // the signed-in user's own id.
            if (watchActivity.userId == UserConfigMMKV.selectedFamilyId) {
                UserConfigMMKV.user?.uid?.let { UserConfigMMKV.selectedFamilyId = it }
            }
            // The whole page closes after deletion, since the member it showed no longer belongs
            // to this family.
            watchActivity.finish()
        }, {
            showErrorToast(it.getErrorMsg())
        }, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    private fun updateNickName(nickNameStr: String) {
        // Keeps the relation currently shown on screen, so only the nickname changes.
        updateFamilyInfo(nickNameStr, relation.text.toString())
    }

    private suspend fun editRelation() {
        // The server's relation dictionary fills the list. The picked index is mapped back to its
        // string and sent with the current nickname.
        val relations = getList<String>("/family/getRelativeDict", hashMapOf()).await()
        ListDialogFragment(relations.toMutableList(), {
            updateFamilyInfo(nickName.text.toString(), relations[it])
        }, { it }).let { fragment ->
            fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            // Shown with the parent fragment manager and tagged with this class's simple name.
            fragment.show(parentFragmentManager, javaClass.simpleName)
        }
    }

    private suspend fun updateFamilyInfoRequest(nickNameStr: String, relationStr: String) =
        UpdateFamilyInfoAction(nickNameStr, relationStr, this).run()

    private fun changeWatchConfirmed() {
        // The scanner receives the viewed user's id under "arg1". Its result comes back to
        // changeWatchLauncher.
        changeWatchLauncher.launch(Intent(supportActivity, ScanQRCodeActivity::class.java).also {
            it.putExtra("arg1", watchActivity.userId)
        })
    }

    private fun unbindWatchConfirmed() {
        // Plain unbind opens UserWatchUnbindFragment with no arguments. The change-device path
        // passes ACTION_CHANGE_DEVICE and the new IMEI instead.
        start(UserWatchUnbindFragment())
    }

    /**
     * Each remaining method wraps one helper object per action. The execute calls in
     * setAdapterItemClick, toL18Setting and toMF2Setting invoke these wrappers.
     */
    private suspend fun updateToggleState(isOn: Boolean) = SetWhiteSwitchCoroutine(isOn).run()

    private fun onToggleStart() = ShowSetWhiteProgress(this).invoke()

    private fun onToggleEnd() = DismissSetWhiteProgress(this).invoke()

    private suspend fun remoteShutDownL18() = RemoteShutdownCoroutine(this).run()

    private suspend fun restartDeviceL18() = ReStartDeviceCoroutine().run()

    private suspend fun remoteShutDownMF2() = MF2RemoteShutdownCoroutine().run()

    private suspend fun restartMF2() = MF2RestartCoroutine().run()

    private suspend fun findDeviceMF2() = MF2FindDeviceCoroutine().run()

    private suspend fun factoryResetMF2() = MF2FactoryResetCoroutine().run()
}
