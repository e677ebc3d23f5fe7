/*
 * The same "bs" monitor screen. With a number in "arg1" it only displays it. Without one, it shows
 * the same bind form as BindGlucometerActivity.
 */
package com.solmetec.iben.module.data.bloodSugar.glucometer

import com.solmetec.iben.R
import com.solmetec.iben.module.data.MonitorBindActivity

/** The member's bound glucometer, its number in "arg1". */
class GlucometerInfoActivity : MonitorBindActivity() {
    override val titleRes = R.string.glucometer
    override val deviceType = "bs"
}
