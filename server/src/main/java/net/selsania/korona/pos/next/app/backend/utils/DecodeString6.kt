/*
 * Decodes a quoted JSON string literal to plain text, with escapes resolved, as Any?.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object DecodeString6 : (String) -> Any? by lambda@{ it ->
            return@lambda Json.decodeFromString<String>(serializer<String>(), it)
        }
