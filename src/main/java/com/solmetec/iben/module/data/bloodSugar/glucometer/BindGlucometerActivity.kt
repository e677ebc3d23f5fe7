/*
 * Opened without "arg1", so only the bind form appears, and the entered number is matched as type
 * "bs".
 */
package com.solmetec.iben.module.data.bloodSugar.glucometer

import com.solmetec.iben.R
import com.solmetec.iben.module.data.MonitorBindActivity

/** Binds a glucometer to the member by its number. */
class BindGlucometerActivity : MonitorBindActivity() {
    override val titleRes = R.string.bind_glucometer
    override val deviceType = "bs"
}
