// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit

fun parseToJson(value: Any?): String = JsonKit.parseToJson(value)
