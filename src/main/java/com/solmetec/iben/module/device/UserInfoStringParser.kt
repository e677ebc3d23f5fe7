/*
 * Concrete ResultBodyDataParser whose data type is a plain String.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.network.ResultBodyDataParser

class UserInfoStringParser : ResultBodyDataParser<String>()
