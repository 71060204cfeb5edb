package net.selsania.korona.pos.cloud.integration.jss.dsl

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

import net.selsania.korona.pos.cloud.integration.jss.jssJson

/**
 * The builder's serializer is cast without a runtime check, so an enum constant of a different
 * class than the builder's serializer handles compiles but fails when encoded or decoded. Values
 * are stored as a JSON array, empty by default.
 */
@Suppress("UNCHECKED_CAST")
public var PropertyBuilder<Enum<*>>.enum: List<Enum<*>> by EnumPropertyDelegate(
    default = JsonArray(emptyList()),
    getter = {
            jssJson.decodeFromJsonElement(
                ListSerializer(serializer as KSerializer<Enum<*>>),
                it
            )
        },
    setter = {
            jssJson.encodeToJsonElement(ListSerializer(serializer as KSerializer<Enum<*>>), it)
        }
)

/**
 * The builder's serializer is cast unchecked to KSerializer<Any>, so a value whose runtime type
 * does not match that serializer fails only when encoded, not at compile time.
 */
@Suppress("UNCHECKED_CAST")
public var PropertyBuilder<Any>.const: Any by ConstPropertyDelegate(
    default = JsonNull,
    getter = {
            jssJson.decodeFromJsonElement(serializer as KSerializer<Any>, it)
        },
    setter = {
            jssJson.encodeToJsonElement(serializer as KSerializer<Any>, it)
        }
)

public var PropertyBuilder<String>.description: String by DescriptionPropertyDelegate(
    default = JsonPrimitive(""),
    getter = { jssJson.decodeFromJsonElement(String.serializer(), it) },
    setter = { jssJson.encodeToJsonElement(String.serializer(), it) }
)

@Suppress("UNCHECKED_CAST")
public var PropertyBuilder<Any>.default: Any by DefaultPropertyDelegate(
    default = JsonNull,
    getter = {
        jssJson.decodeFromJsonElement(serializer as KSerializer<Any>, it)
    },
    setter = {
        jssJson.encodeToJsonElement(serializer as KSerializer<Any>, it)
    }
)

/**
 * The bound goes through the builder's own serializer, so the Number passed must be the runtime
 * type that serializer handles.
 */
@Suppress("UNCHECKED_CAST")
public var NumberPropertyBuilder<Number>.minimum: Number by MinimumPropertyDelegate(
    default = JsonPrimitive(0),
    getter = {
            jssJson.decodeFromJsonElement(serializer as KSerializer<Number>, it)
        },
    setter = {
            jssJson.encodeToJsonElement(serializer as KSerializer<Number>, it)
        }
)

@Suppress("UNCHECKED_CAST")
public var NumberPropertyBuilder<Number>.maximum: Number by MaximumPropertyDelegate(
    default = JsonPrimitive(0),
    getter = {
            jssJson.decodeFromJsonElement(serializer as KSerializer<Number>, it)
        },
    setter = {
            jssJson.encodeToJsonElement(serializer as KSerializer<Number>, it)
        }
)

/**
 * Unlike minimum and maximum, the count always uses Int.serializer(), whatever the item type.
 */
@ExperimentalJsonSchemaDSL
public var ArrayPropertyBuilder<Int, PropertyBuilder<Int>>.minItems: Int by MinItemsPropertyDelegate(
    default = JsonPrimitive(0),
    getter = {
            jssJson.decodeFromJsonElement(Int.serializer(), it)
        },
    setter = {
            jssJson.encodeToJsonElement(Int.serializer(), it)
        }
)

@ExperimentalJsonSchemaDSL
public var ArrayPropertyBuilder<Int, PropertyBuilder<Int>>.maxItems: Int by MaxItemsPropertyDelegate(
    default = JsonPrimitive(0),
    getter = {
            jssJson.decodeFromJsonElement(Int.serializer(), it)
        },
    setter = {
            jssJson.encodeToJsonElement(Int.serializer(), it)
        }
)

@ExperimentalJsonSchemaDSL
public inline fun <T, B : PropertyBuilder<T>> ArrayPropertyBuilder<T, B>.items(
    builder: B.() -> Unit
) {
    // A fresh builder from itemType is configured and built, replacing any earlier "items" entry.
    data["items"] = itemType.builder.invoke().apply(builder).build(itemType)
}

/**
 * Whenever a user instance attempts to add a property to an object, and this property's name does not appear in the
 * list of properties for the containing schema object, validation will check if this property matches this schema.
 */
@ExperimentalJsonSchemaDSL
public inline fun CommonObjectBuilder<*>.additionalProperties(value: Boolean) {
    // Both overloads write the same key, so whichever is called last wins. A boolean here replaces
    // a schema set earlier, and the reverse.
    data["additionalProperties"] = JsonPrimitive(value)
}

/**
 * Whenever a user instance attempts to add a property to an object, and this property's name does not appear in the
 * list of properties for the containing schema object, validation will check if this property matches this schema.
 */
@ExperimentalJsonSchemaDSL
public inline fun <T, B : PropertyBuilder<T>> CommonObjectBuilder<*>.additionalProperties(
    type: PropertyType<T, B>,
    builder: B.() -> Unit
) {
    data["additionalProperties"] = type.builder.invoke().apply(builder).build(type)
}

/**
 * Whenever a user instance attempts to add a property to an object, and this property's name does not appear in the
 * list of properties for the containing schema object, validation will check if this property matches this schema.
 */
@ExperimentalJsonSchemaDSL
public inline fun <T, B : PropertyBuilder<T>> ObjectMapBuilder<T, B>.additionalProperties(builder: B.() -> Unit) {
    data["additionalProperties"] = valueType.builder.invoke().apply(builder).build(valueType)
}

/**
 * If the instance is an object, this JSON Schema keyword's value MUST be a valid JSON Schema. If every property name
 * is valid against this schema, the property name is considered valid
 */
@ExperimentalJsonSchemaDSL
public inline fun CommonObjectBuilder<*>.propertyNames(builder: StringPropertyBuilder.() -> Unit) {
    // Property names are always constrained as strings, so the builder is fixed to
    // PropertyType.String.
    data["propertyNames"] = PropertyType.String.builder.invoke().apply(builder).build(PropertyType.String)
}
