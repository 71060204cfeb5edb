/*
 * Carries a request that sets automatic printing to the automaticPrinting flag, with contextId
 * linking it to its conversation; the fixed serial name identifies the action type when
 * serialized.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("SwitchAutomaticPrintingAction")
data class SwitchAutomaticPrintingAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation.",
        ]
    )
    override val contextId: String,
    val automaticPrinting: Boolean,
) : ActionRequest
