/*
 * Parses JSON boolean text and returns it as Any?; malformed input throws.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object DecodeBoolean8 : (String) -> Any? by lambda@{ it ->
            return@lambda Json.decodeFromString<Boolean>(serializer<Boolean>(), it)
        }
