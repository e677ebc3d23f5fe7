/*
 * Concrete ResultBodyDataParser whose type parameter is fixed to DeviceModelInfo.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.network.ResultBodyDataParser

class DeviceModelInfoParser : ResultBodyDataParser<DeviceModelInfo>()
