/*
 * One screen covers both monitor modes. showInfo passes a number as "arg1" for the info view, and
 * showBind passes nothing so the bind form appears.
 */
package com.solmetec.iben.module.data.bloodPressure.bioDevice

import android.content.Context
import android.content.Intent
import com.solmetec.iben.R
import com.solmetec.iben.module.data.MonitorBindActivity

/** The member's 4G blood-pressure monitor. */
class Bio4GDeviceActivity : MonitorBindActivity() {
    override val titleRes = R.string.bp_monitor
    override val deviceType = "bp"

    companion object {
        /**
         * A null imei is stored as a null extra, which reads back as null, so the screen opens in
         * bind mode.
         */
        fun showInfo(context: Context, imei: String?) =
            context.startActivity(Intent(context, Bio4GDeviceActivity::class.java).putExtra("arg1", imei))

        fun showBind(context: Context) = context.startActivity(Intent(context, Bio4GDeviceActivity::class.java))
    }
}
