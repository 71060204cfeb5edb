/*
 * Casts the argument to String and writes it quoted and escaped, e.g. a"b becomes "a\"b".
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object EncodeString5 : (Any) -> String by lambda@{ it ->
            return@lambda Json.encodeToString<String>(serializer<String>(), it as String)
        }
