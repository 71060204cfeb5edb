/*
 * Casts the argument to Boolean and writes it as JSON text; other types throw.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object EncodeBoolean7 : (Any) -> String by lambda@{ it ->
            return@lambda Json.encodeToString<Boolean>(serializer<Boolean>(), it as Boolean)
        }
