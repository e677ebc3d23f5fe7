/*
 * Declares a response parser with body type Any, adding nothing to ResultBodyParser.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.network.ResultBodyParser

class UpdateFamilyInfoResultParser : ResultBodyParser<Any>()
