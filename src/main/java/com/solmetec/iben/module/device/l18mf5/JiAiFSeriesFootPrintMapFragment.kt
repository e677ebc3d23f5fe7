package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.module.device.WatchFootPrintMapFragment

/**
 * Where the L18 watch has been on a day.
 */
class JiAiFSeriesFootPrintMapFragment : WatchFootPrintMapFragment()
