/*
 * Parses JSON integer text into an Int returned as Any?; non-integer input throws.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object DecodeInt4 : (String) -> Any? by lambda@{ it ->
            return@lambda Json.decodeFromString<Int>(serializer<Int>(), it)
        }
