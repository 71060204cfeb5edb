/*
 * Holds one serializable POS setting, whether a cashier is required for the client workflow, with
 * a default of true so an omitted field keeps that behaviour.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.configuration.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The explicit serial name keeps the serialized type name fixed even if the class is renamed.
 */
@Serializable
@SerialName("PosConfiguration")
data class PosConfiguration(
    @JsonSchema.Description(
        lines = ["Defines if a cashier is always required for the client workflow (default: true).",
            "For example for an SCO this would be false."]
    )
    val cashierRequired: Boolean = true,
)
