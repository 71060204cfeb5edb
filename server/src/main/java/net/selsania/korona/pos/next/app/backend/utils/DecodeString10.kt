/*
 * Decodes a quoted JSON string literal to its plain text; unquoted input throws.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object DecodeString10 : (String) -> Any? by lambda@{ it ->
            return@lambda Json.decodeFromString<String>(serializer<String>(), it)
        }
