/*
 * Carries one payment terminal request: an action type from the credit authorization terminal
 * device and an optional string parameter.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice

/**
 * The fixed serial name keeps the serialized type name apart from the package, and param defaults
 * to null, so input may omit it.
 */
@Serializable
@SerialName("PaymentTerminalAction")
data class PaymentTerminalAction(
    val action: CreditAuthorizationTerminalDevice.PaymentTerminalActionType,
    @property:JsonSchema.Description(
        lines = [
            "Parameter for specific terminal actions, will be sent to terminal.",
            "Required for types DIAGNOSIS and MAINTENANCE.",
        ]
    )
    val param: String? = null,
)
