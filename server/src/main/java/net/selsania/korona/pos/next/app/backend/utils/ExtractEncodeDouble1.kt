/*
 * Casts the argument to Double and writes JSON number text; non-Double input, including a boxed
 * Int, throws.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object ExtractEncodeDouble1 : (Any) -> String by lambda@{ it ->
            return@lambda Json.encodeToString<Double>(serializer<Double>(), it as Double)
        }
