/*
 * Defines the cash drawer states and a serializer for their wrapped form, which CashDrawer uses
 * for its state field.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("CashDrawerState")
enum class CashDrawerState {
    OPEN,
    CLOSED,
    NOT_PROVIDED,
    ;

    /**
     * Delegates all work to EnumWrapperSerializer, passing the entries through a lambda and the
     * enum class.
     */
    object Serializer : KSerializer<EnumWrapper<CashDrawerState>> by EnumWrapperSerializer(
        { entries.toTypedArray() },
        CashDrawerState::class,
    )
}
