/*
 * Parses JSON number text into a Double returned as Any?; malformed input throws.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object DecodeDouble2 : (String) -> Any? by lambda@{ it ->
            return@lambda Json.decodeFromString<Double>(serializer<Double>(), it)
        }
