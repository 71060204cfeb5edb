package net.selsania.korona.pos.cloud.integration.jss.dsl

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * An unset minimum reads as 0, not JsonNull; getter and setter also receive the builder.
 */
internal class MinimumPropertyDelegate<B: PropertyBuilder<Number>, V>(
    id: String? = null,
    default: JsonElement = JsonPrimitive(0),
    getter: B.(JsonElement) -> V,
    setter: B.(V) -> JsonElement
): PropertyDelegate<Number, B, V>(id, default, getter, setter)
