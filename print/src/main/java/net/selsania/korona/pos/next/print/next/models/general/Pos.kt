/*
 * Holds a POS name and number as a kotlinx-serializable value that carries schema descriptions.
 */
package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Both fields have defaults, so decoding input missing either field still succeeds.
 */
@Serializable
@SerialName("Pos")
data class Pos(
    @JsonSchema.Description(lines = ["The name of the POS."])
    val name: String = "",
    @JsonSchema.Description(lines = ["The number of the POS."])
    val number: String = ""
)
