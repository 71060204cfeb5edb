/*
 * Casts the argument to Int and writes JSON digits, e.g. 42 becomes "42".
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object EncodeInt3 : (Any) -> String by lambda@{ it ->
            return@lambda Json.encodeToString<Int>(serializer<Int>(), it as Int)
        }
