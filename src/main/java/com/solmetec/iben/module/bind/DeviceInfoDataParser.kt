/*
 * Declares a ResultBodyDataParser typed to DeviceInfoData, with no behavior of its own.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.entity.DeviceInfoData
import com.solmetec.iben.network.ResultBodyDataParser

class DeviceInfoDataParser : ResultBodyDataParser<DeviceInfoData>()
