/*
 * Concrete ResultBodyDataParser whose type parameter is fixed to DeviceInfoData.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.entity.DeviceInfoData
import com.solmetec.iben.network.ResultBodyDataParser

class DeviceInfoDataParser : ResultBodyDataParser<DeviceInfoData>()
