package com.solmetec.iben.entity

/** Whether the account has set a password (0 not set) and bound WeChat (0 not bound, 1 bound). */
data class AccountStatus(val wxBindStatus: Int? = null, val setPasswordStatus: Int? = null)
