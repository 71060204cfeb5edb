/*
 * Casts the argument to String and emits a quoted JSON literal; non-String arguments throw.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object EncodeString9 : (Any) -> String by lambda@{ it ->
            return@lambda Json.encodeToString<String>(serializer<String>(), it as String)
        }
