/*
 * Adds a name, so both reference types carry the model's own number and name rather than the
 * withName fallback.
 */
package net.selsania.korona.pos.next.core.data.models.base

import kotlinx.serialization.Polymorphic

import net.selsania.korona.pos.next.core.data.models.ModelReference

@Polymorphic
interface IdNumberNameModel: IdNumberModel {
    val name: String
    override fun withName(): String {
        return name
    }

    override fun toModelReference() = ModelReference(
        id, number, name
    )

    override fun toApiv3Reference() = cloud.apiv3.model.ModelReference(
        id, name, number
    )
}
