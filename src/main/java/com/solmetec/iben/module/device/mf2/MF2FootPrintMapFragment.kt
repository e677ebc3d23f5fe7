package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.module.device.WatchFootPrintMapFragment

/**
 * Where the MF2 watch has been on a day.
 */
class MF2FootPrintMapFragment : WatchFootPrintMapFragment()
