/*
 * Serializable organizational unit record whose five fields are all nullable and default to null
 * when a key is missing.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Descriptors carry SupplementalOrganizationalUnit as the serial name instead of the Kotlin class
 * name.
 */
@Serializable
@SerialName("SupplementalOrganizationalUnit")
data class SupplementalOrganizationalUnitSchema (
    @SerialName("entryGate")
    val entryGate: Boolean? = null,
    @SerialName("maxVisitorCapacity")
    val maxVisitorCapacity: Int? = null,
    @SerialName("name")
    val name: String? = null,
    @SerialName("number")
    val number: String? = null,
    @SerialName("parentNumber")
    val parentNumber: String? = null
)
