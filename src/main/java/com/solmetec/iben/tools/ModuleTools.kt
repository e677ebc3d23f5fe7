/*
 * Finds a module in a reply list by its item type code. When codes repeat, the first match wins.
 */
package com.solmetec.iben.tools

import com.solmetec.iben.entity.ModuleData

/** The module of the given code, or null when the reply holds none. */
fun List<ModuleData>.getModuleData(code: String): ModuleData? = firstOrNull { it.itemDict.itemType == code }

@JvmName("getModuleDataOf")
fun getModuleData(moduleDataList: List<ModuleData>, code: String) = moduleDataList.getModuleData(code)
