package net.selsania.korona.pos.cloud.integration.jss.dsl

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import net.selsania.korona.pos.cloud.integration.jss.JsonType

/**
 * Marks the parts of the schema DSL whose shape may still change.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalJsonSchemaDSL

/**
 * Builds the schema of one property of type [T]: the keywords set through the property delegates
 * are kept in [data], values encoded with [serializer].
 */
public open class PropertyBuilder<in T>(
    public val serializer: KSerializer<@UnsafeVariance T>,
    public val type: JsonType,
) {
    public val data: MutableMap<String, JsonElement> = mutableMapOf()

    /**
     * The schema: the builder's "type" followed by the keywords set on it.
     */
    public fun build(propertyType: PropertyType<@UnsafeVariance T, *>): JsonObject =
        JsonObject(mapOf("type" to JsonPrimitive(type.json)) + data)
}

/**
 * A kind of property: its value serializer and how to make its builder.
 */
public open class PropertyType<T, B : PropertyBuilder<T>>(
    public val serializer: KSerializer<T>,
    public val builder: () -> B,
) {
    public companion object {
        public val String: PropertyType<kotlin.String, StringPropertyBuilder> =
            PropertyType(kotlin.String.serializer()) { StringPropertyBuilder() }
    }
}

public class StringPropertyBuilder internal constructor() :
    PropertyBuilder<String>(String.serializer(), JsonType.STRING)

public class ArrayPropertyBuilder<T, B : PropertyBuilder<T>>(
    public val itemType: PropertyType<T, B>,
) : PropertyBuilder<List<T>>(ListSerializer(itemType.serializer), JsonType.ARRAY)

public open class CommonObjectBuilder<T>(serializer: KSerializer<T>) : PropertyBuilder<T>(serializer, JsonType.OBJECT)

/**
 * An object used as a map: every value is of [valueType].
 */
public class ObjectMapBuilder<T, B : PropertyBuilder<T>>(
    public val valueType: PropertyType<T, B>,
) : CommonObjectBuilder<Map<String, T>>(MapSerializer(String.serializer(), valueType.serializer))
