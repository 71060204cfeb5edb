package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Action request to split the bundles of a sale.
 */
@Serializable
@SerialName("SplitSaleBundlesAction")
data class SplitSaleBundlesAction(
    @property:JsonSchema.Description(lines = [
        "The context id of the message to keep track on the context of a conversation."
    ])
    override val contextId: String,
) : ActionRequest
