/*
 * Declares a ResultBodyDataParser typed to RiskHistory, with no behavior of its own.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.entity.RiskHistory
import com.solmetec.iben.network.ResultBodyDataParser

class RiskHistoryDataParser : ResultBodyDataParser<RiskHistory>()
