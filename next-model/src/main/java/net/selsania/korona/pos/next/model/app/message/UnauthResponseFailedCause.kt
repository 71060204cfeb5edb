/*
 * Lists the three causes an UnauthResponseFailed can carry, plus a nested serializer for
 * EnumWrapper values of this enum.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

enum class UnauthResponseFailedCause {
    KORONA_STUDIO_POS_NOT_FOUND,
    PARK_POS_TRANSACTION_FAILED,
    DECOUPLING_FAILED;

    /**
     * Delegates everything to EnumWrapperSerializer, handing it a lambda over all entries and the
     * enum class.
     */
    public object Serializer : KSerializer<EnumWrapper<UnauthResponseFailedCause>> by EnumWrapperSerializer({ UnauthResponseFailedCause.entries.toTypedArray() }, UnauthResponseFailedCause::class)
}
