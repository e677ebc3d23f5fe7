/*
 * Declares a typed ResultBodyDataParser that returns the PlatformSupportDevice the alias lookup
 * awaits.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.entity.PlatformSupportDevice
import com.solmetec.iben.network.ResultBodyDataParser

class DeviceAliasDataParser : ResultBodyDataParser<PlatformSupportDevice>()
