/*
 * Maps a delegated property onto an entry of the builder's data, converting between JSON and V
 * through getter and setter.
 */
package net.selsania.korona.pos.cloud.integration.jss.dsl

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class MinItemsPropertyDelegate<in T, in B: PropertyBuilder<T>, V>(
    id: String? = null,
    default: JsonElement = JsonNull,
    val getter: (JsonElement) -> V,
    val setter: (V) -> JsonElement
): ReadWriteProperty<B, V> {
    val id: String?
    val default: JsonElement

    init {
        this.id = id
        this.default = default
    }

    /**
     * With id null, a property named minItems uses the key "minItems"; a null lookup passes
     * default (JsonNull unless given) to getter.
     */
    override fun getValue(thisRef: B, property: KProperty<*>): V =
        getter(thisRef.data[id ?: property.name] ?: default)

    override fun setValue(thisRef: B, property: KProperty<*>, value: V) {
        thisRef.data[id ?: property.name] = setter(value)
    }
}
