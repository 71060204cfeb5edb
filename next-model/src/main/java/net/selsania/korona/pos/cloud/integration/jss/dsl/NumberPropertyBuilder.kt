/*
 * Fixes JsonType.NUMBER for a builder whose serializer sets T; the internal constructor limits
 * creation to this module.
 */
package net.selsania.korona.pos.cloud.integration.jss.dsl

import kotlinx.serialization.KSerializer
import net.selsania.korona.pos.cloud.integration.jss.JsonType

public class NumberPropertyBuilder<T: Number> internal constructor(
    serializer: KSerializer<T>
) : PropertyBuilder<T>(serializer, JsonType.NUMBER)
