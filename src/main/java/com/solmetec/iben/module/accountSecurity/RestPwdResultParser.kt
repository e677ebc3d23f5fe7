/*
 * Parses reset-password replies into a Boolean success flag via ResultBodyDataParser.
 */
package com.solmetec.iben.module.accountSecurity

import com.solmetec.iben.network.ResultBodyDataParser

class RestPwdResultParser : ResultBodyDataParser<Boolean>()
