/*
 * Declares a ResultBodyParser with payload type Any and no behavior of its own.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.network.ResultBodyParser

class DeleteSosResultParser : ResultBodyParser<Any>()
