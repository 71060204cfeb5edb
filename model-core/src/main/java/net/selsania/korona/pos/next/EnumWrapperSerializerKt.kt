/*
 * Builds an EnumWrapperSerializer for a reified enum, taking its constants from enumEntries.
 */
@file:JvmName("EnumWrapperSerializerKt")

package net.selsania.korona.pos.next

import kotlin.enums.enumEntries

inline fun <reified E : Enum<E>> enumWrapperSerializer(): EnumWrapperSerializer<E> {
    return EnumWrapperSerializer({ enumEntries<E>().toTypedArray() }, E::class)
}
