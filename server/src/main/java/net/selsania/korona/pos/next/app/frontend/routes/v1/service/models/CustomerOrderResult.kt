/*
 * Serializable data class pairing a POS transaction with a customer order's id, number, pick-up
 * time, comment, revision and ready-for-pickup flag; the UUID and OffsetDateTime fields use their
 * own custom serializers.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * SerialName fixes the serial name, so renaming or moving the class leaves the name in the serial
 * descriptor, including any polymorphic type discriminator, unchanged.
 */
@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("CustomerOrderResult")
data class CustomerOrderResult(
    val transaction: PosTransaction,
    @kotlinx.serialization.Serializable(UUIDSerializer::class)
    val id: UUID,
    val number: String,
    @kotlinx.serialization.Serializable(OffsetDateTimeSerializer::class)
    val pickUpTime: OffsetDateTime,
    val comment: String,
    val revision: Long,
    val readyForPickup: Boolean,
)
