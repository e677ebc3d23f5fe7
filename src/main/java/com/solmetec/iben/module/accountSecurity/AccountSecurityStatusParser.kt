/*
 * Result parser typed to AccountStatus, used by the account-security status request.
 */
package com.solmetec.iben.module.accountSecurity

import com.solmetec.iben.entity.AccountStatus
import com.solmetec.iben.network.ResultBodyDataParser

class AccountSecurityStatusParser : ResultBodyDataParser<AccountStatus>()
