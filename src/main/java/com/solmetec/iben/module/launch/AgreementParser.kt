/*
 * Parses a network result body into an Agreement through ResultBodyDataParser.
 */
package com.solmetec.iben.module.launch

import com.solmetec.iben.entity.Agreement
import com.solmetec.iben.network.ResultBodyDataParser

class AgreementParser : ResultBodyDataParser<Agreement>()
