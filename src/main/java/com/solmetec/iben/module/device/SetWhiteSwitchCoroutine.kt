/*
 * Turns the boolean flag into the 1 or 0 that setWhiteSwitch takes and sends it; flag true gives
 * 1.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesNetworkService

class SetWhiteSwitchCoroutine(private val flag: Boolean) {
    suspend fun run() {
        //开启白名单：1，关闭白名单：0
        JiAiFSeriesNetworkService.setWhiteSwitch(
            if (flag) 1 else 0
        )
    }
}
