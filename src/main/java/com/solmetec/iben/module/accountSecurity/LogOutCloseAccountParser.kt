/*
 * Result parser with an Any payload, used by the close-account request.
 */
package com.solmetec.iben.module.accountSecurity

import com.solmetec.iben.network.ResultBodyParser

class LogOutCloseAccountParser : ResultBodyParser<Any>()
