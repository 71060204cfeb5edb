package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Organizational unit.
 */
@Serializable
@SerialName(value = "OrganizationalUnit")
data class OrganizationalUnitSchema(
    /**
     * Entry gate flag of this organizational unit.
     */
    val entryGate: Boolean? = null,
    /**
     * Specifies whether this unit has children.
     */
    val hasChildren: Boolean? = null,
    /**
     * Organizational unit ID.
     */
    @Serializable(with = kotlinx.uuid.Serializer.Default::class)
    val id: kotlinx.uuid.UUID? = null,
    /**
     * Maximum visitor capacity of this organizational unit.
     */
    val maxVisitorCapacity: Int? = null,
    /**
     * Name of the organizational unit.
     */
    val name: String? = null,
    /**
     * Number of the organizational unit.
     */
    val number: String? = null,
    /**
     * Reference to the parent organizational unit.
     */
    val parent: ModelReferenceSchema? = null,
)
