/*
 * Defines a serializable action request that asks to switch the economic zone within a
 * conversation context, giving the zone as an optional reference.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The explicit serial name fixes the serialized type identifier, so renaming or moving the class
 * does not change it.
 */
@Serializable
@SerialName("SwitchEconomicZoneAction")
data class SwitchEconomicZoneAction(
    @JsonSchema.Description(lines = [
        "The context id of the message to keep track on the context of a conversation."
    ])
    override val contextId: String,

    @JsonSchema.Description(lines = [
        "The reference to the economic zone. Null is default (organizational unit economic zone)."
    ])
    val economicZoneReference: Reference?

): ActionRequest
