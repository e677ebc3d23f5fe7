/*
 * Reads a result body's data as a Boolean and adds nothing to its base.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.network.ResultBodyDataParser

class SendAuthCodeParser : ResultBodyDataParser<Boolean>()
