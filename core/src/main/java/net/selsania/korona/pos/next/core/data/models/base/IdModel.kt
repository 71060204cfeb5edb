/*
 * Identity contract for polymorphically serialized models. withName falls back to withNumber, so
 * overriding withNumber alone fills both reference fields. The core reference takes (id, number,
 * name), the API v3 one (id, name, number).
 */
package net.selsania.korona.pos.next.core.data.models.base

import cloud.apiv3.model.serializer.UUIDSerializer

import java.util.UUID

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.core.data.models.ModelReference

@Polymorphic
interface IdModel {
    @Serializable(with = UUIDSerializer::class)
    val id: UUID
    fun withNumber(): String = ""
    fun withName() = withNumber()

    fun toModelReference() = ModelReference(
        id, withNumber(), withName()
    )

    fun toApiv3Reference() = cloud.apiv3.model.ModelReference(
        id, withName(), withNumber()
    )
}
