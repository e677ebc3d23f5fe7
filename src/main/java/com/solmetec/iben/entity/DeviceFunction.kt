/*
 * Rows and titled sections for a function list. A row has either a toggle or, by default, a
 * submenu, since hasSubMenu defaults to the opposite of hasToggle.
 */
package com.solmetec.iben.entity

import androidx.annotation.StringRes

/**
 * A row of the watch overview's function list; its label picks the screen it opens.
 */
data class DeviceFunction(
    val id: Long,
    @StringRes val nameRes: Int,
    val isSupport: Boolean = true,
    val hasToggle: Boolean = false,
    var toggleState: Boolean = false,
    val hasSubMenu: Boolean = !hasToggle,
)

/**
 * A section that groups its rows under one title string.
 */
data class DeviceFunctionGroup(
    val id: Long,
    @StringRes val groupNameRes: Int,
    val children: List<DeviceFunction>,
)
