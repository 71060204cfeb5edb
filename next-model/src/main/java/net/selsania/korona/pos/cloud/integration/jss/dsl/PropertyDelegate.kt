/*
 * Property delegates that keep the keywords of the schema DSL in a PropertyBuilder's data map.
 * Setting a delegated property on a builder stores a JSON value under its keyword, and reading it
 * converts that value back. The base delegate runs getter and setter with the builder as receiver.
 * The typed subclasses change only which builders they can be declared on.
 * MaxItemsPropertyDelegate converts its values without any builder.
 */
package net.selsania.korona.pos.cloud.integration.jss.dsl

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps a schema keyword in the builder's data, under id or else the property's name; an absent
 * keyword reads as default. getter and setter convert between the JSON and the value, with the
 * builder as receiver.
 */
internal open class PropertyDelegate<T, B : PropertyBuilder<T>, V>(
    val id: String? = null,
    val default: JsonElement = JsonNull,
    val getter: B.(JsonElement) -> V,
    val setter: B.(V) -> JsonElement,
) : ReadWriteProperty<B, V> {
    /**
     * A missing key reads as default, which is JsonNull unless another value is given, so the
     * getter must accept that value.
     */
    override fun getValue(thisRef: B, property: KProperty<*>): V =
        thisRef.getter(thisRef.data[id ?: property.name] ?: default)

    override fun setValue(thisRef: B, property: KProperty<*>, value: V) {
        // Overwrites any earlier value. The setter's result is stored even when it is JsonNull, so
        // the key stays present in data.
        thisRef.data[id ?: property.name] = thisRef.setter(value)
    }
}

/**
 * Adds no behaviour to the base delegate; like the subclasses after it, only the bound on B
 * differs, which limits the builders it can be declared on.
 */
internal class EnumPropertyDelegate<B : PropertyBuilder<Enum<*>>, V>(
    id: String? = null,
    default: JsonElement = JsonNull,
    getter: B.(JsonElement) -> V,
    setter: B.(V) -> JsonElement,
) : PropertyDelegate<Enum<*>, B, V>(id, default, getter, setter)

internal class ConstPropertyDelegate<B : PropertyBuilder<Any>, V>(
    id: String? = null,
    default: JsonElement = JsonNull,
    getter: B.(JsonElement) -> V,
    setter: B.(V) -> JsonElement,
) : PropertyDelegate<Any, B, V>(id, default, getter, setter)

internal class DescriptionPropertyDelegate<B : PropertyBuilder<String>, V>(
    id: String? = null,
    default: JsonElement = JsonNull,
    getter: B.(JsonElement) -> V,
    setter: B.(V) -> JsonElement,
) : PropertyDelegate<String, B, V>(id, default, getter, setter)

internal class DefaultPropertyDelegate<B : PropertyBuilder<Any>, V>(
    id: String? = null,
    default: JsonElement = JsonNull,
    getter: B.(JsonElement) -> V,
    setter: B.(V) -> JsonElement,
) : PropertyDelegate<Any, B, V>(id, default, getter, setter)

internal class MaximumPropertyDelegate<B : PropertyBuilder<Number>, V>(
    id: String? = null,
    default: JsonElement = JsonNull,
    getter: B.(JsonElement) -> V,
    setter: B.(V) -> JsonElement,
) : PropertyDelegate<Number, B, V>(id, default, getter, setter)

/**
 * Like MinItemsPropertyDelegate: the count needs no builder to convert.
 */
internal class MaxItemsPropertyDelegate<in T, in B : PropertyBuilder<T>, V>(
    val id: String? = null,
    val default: JsonElement = JsonNull,
    val getter: (JsonElement) -> V,
    val setter: (V) -> JsonElement,
) : ReadWriteProperty<B, V> {
    // Uses the same key lookup and default as the base delegate, but getter and setter are plain
    // functions with no builder as receiver.
    override fun getValue(thisRef: B, property: KProperty<*>): V =
        getter(thisRef.data[id ?: property.name] ?: default)

    override fun setValue(thisRef: B, property: KProperty<*>, value: V) {
        thisRef.data[id ?: property.name] = setter(value)
    }
}
