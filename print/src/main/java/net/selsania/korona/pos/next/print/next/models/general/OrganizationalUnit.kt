/*
 * Serializable value holding an organizational unit's name and number; both have defaults, so
 * input lacking either key still decodes.
 */
package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * SerialName fixes the serialized type name apart from the Kotlin package.
 */
@Serializable
@SerialName("OrganizationalUnit")
data class OrganizationalUnit(
    @JsonSchema.Description("The name of the organizational unit.")
    val name: String = "",

    @JsonSchema.Description("The number of the organizational unit.")
    val number: String = ""
)
