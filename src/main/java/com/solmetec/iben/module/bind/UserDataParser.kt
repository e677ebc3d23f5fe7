/*
 * Declares a ResultBodyDataParser typed to User, with no behavior of its own.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.entity.User
import com.solmetec.iben.network.ResultBodyDataParser

class UserDataParser : ResultBodyDataParser<User>()
