/*
 * An enum of two serializable values, with a nested serializer that handles them wrapped in
 * EnumWrapper.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("SectorSelection")
enum class SectorSelection {
    DEFAULT, ALTERNATIVE;

    /**
     * Hands every KSerializer method to EnumWrapperSerializer, passing a lambda that returns all
     * entries, plus the enum class.
     */
    object Serializer: KSerializer<EnumWrapper<SectorSelection>> by EnumWrapperSerializer({ entries.toTypedArray() }, SectorSelection::class)
}
