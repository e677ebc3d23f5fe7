/*
 * Hosts the watch screens and holds the state those screens share. It loads UserWatchInfoFragment
 * into its container, and child fragments reach the fields by casting their activity to this
 * class. They read the viewed user id, the watch's imei and phone, the model and alert config, and
 * the settings of each series. The mutable fields are filled from outside and read later by the
 * fragments. Each series also gets a fixed menu of groups and rows.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.AlertConfig
import com.solmetec.iben.entity.DeviceFunction
import com.solmetec.iben.entity.DeviceFunctionGroup
import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.entity.L18DeviceSetting
import com.solmetec.iben.entity.MF2DeviceSetting
import com.solmetec.iben.entity.MF3DeviceSetting

/**
 * The watch of the user in "arg1" (the signed-in user or a family member): its overview and settings.
 */
class UserWatchInfoActivity : CommonActivity() {

    /**
     * The id is read once from the intent extra "arg1" and is null when the extra is absent.
     */
    val userId: String? by lazy { intent.getStringExtra("arg1") }
    /**
     * imei and phone are empty until something else fills them. checkNumber compares entered
     * numbers against phone.
     */
    var imei = ""
    var phone = ""
    /**
     * These stay null until loaded. Readers use safe calls, so a null gives off switches and empty
     * lists.
     */
    var modelInfo: DeviceModelInfo? = null
    var alertConfig: AlertConfig? = null
    var mf3Setting: MF3DeviceSetting? = null
    var l18Setting: L18DeviceSetting? = null
    var mf2Setting: MF2DeviceSetting? = null

    /** Group 0's third row is the white-list toggle, which the overview refreshes by position. */
    val l18FunList = functionList(
        R.string.watch_setting to listOf(R.string.locate_setting, R.string.address_book, R.string.white_list, R.string.sos_help, R.string.alarm_settings, R.string.sleep_time, R.string.event_memo, R.string.remind_take_medicine_set),
        R.string.health_measure to listOf(R.string.hr_and_bp_frequency, R.string.spo2h_alert_setting, R.string.temperature_menu, R.string.atrial_fibrillation_measure_setting, R.string.alert_reminder),
        R.string.location_safety to listOf(R.string.check_foot_print, R.string.fence_setting),
        R.string.watch_control to listOf(R.string.restart_device, R.string.remote_shut_down)
    )

    /**
     * The MF2 menu has the find, restart, factory reset and shut down rows in its fourth group.
     */
    val mf2FunList = functionList(
        R.string.watch_setting to listOf(R.string.locate_setting, R.string.address_book, R.string.sos_help, R.string.alarm_settings, R.string.data_upload_interval_setting),
        R.string.health_measure to listOf(R.string.hr_measure_alert_setting, R.string.spo2h_measure_alert_setting, R.string.temp_measure_alert_setting, R.string.ppg_measure_setting, R.string.hrv_measure_setting, R.string.alert_setting),
        R.string.location_safety to listOf(R.string.check_foot_print, R.string.fence_setting),
        R.string.watch_control to listOf(R.string.find_device, R.string.restart, R.string.factory_reset, R.string.remote_shut_down)
    )

    /**
     * The MF3 menu has three groups and no watch control group.
     */
    val mf3FunList = functionList(
        R.string.watch_setting to listOf(R.string.locate_setting, R.string.remind_take_medicine_set),
        R.string.health_measure to listOf(R.string.hr_measure_alert_setting, R.string.spo2h_measure_alert_setting, R.string.alert_reminder),
        R.string.location_safety to listOf(R.string.fence_setting)
    )

    /**
     * Group ids are the group index, and row ids are group × 100 + row index. For example, group 3
     * row 1 gets 301. Ids stay unique while every group has fewer than 100 rows. Only the
     * white-list row gets a toggle.
     */
    private fun functionList(vararg groups: Pair<Int, List<Int>>) = groups.mapIndexed { g, (name, rows) ->
        DeviceFunctionGroup(g.toLong(), name, rows.mapIndexed { c, row ->
            DeviceFunction(g * 100L + c, row, hasToggle = row == R.string.white_list)
        })
    }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        // The overview fragment becomes the root of the container, and the other screens are
        // reached from it.
        loadRootFragment(R.id.fragmentContainer, UserWatchInfoFragment())
    }
}
