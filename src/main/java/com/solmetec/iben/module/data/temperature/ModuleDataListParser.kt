/*
 * Parser that the daily temperature screen uses to turn its measurement response into a list of
 * ModuleData.
 */
package com.solmetec.iben.module.data.temperature

import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.network.ResultBodyArrayParser

class ModuleDataListParser : ResultBodyArrayParser<ModuleData>()
