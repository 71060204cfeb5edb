/*
 * Holds a profile's id, number and name as a serializable value that implements the id/number/name
 * model and the apiv3 PosProfile conversion interface.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

/**
 * The kotlinx plugin generates a serializer covering all three constructor properties.
 */
@Serializable
data class PosProfile (
    override val id: Int,
    override val number: String,
    override val name: String,
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile>
