/*
 * A model that converts itself to a wrapped API v3 enum.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.EnumWrapper

interface ToApiv3EnumConvertable<T : Enum<T>> {
    fun toApiv3(): EnumWrapper<T>
}
