/*
 * Holds a serializable point-of-sale configuration, sent as subscription content, with its id,
 * name, number, selectable profile identifiers and optional layout, profile, customer display and
 * sco settings.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The serial name fixes the polymorphic type label as "PosConfiguration", so renaming the class
 * keeps the wire format. Only organizationalUnit and defaultPaymentMethod have defaults, so every
 * other field, even a nullable one, must be passed in.
 */
@Serializable
@SerialName("PosConfiguration")
public data class PosConfiguration(
    @Serializable(Serializer.Default::class)
    val id: UUID,
    val name: String,
    val number: String,
    val organizationalUnit: Identifier? = null,
    val defaultPaymentMethod: Identifier? = null,
    val selectablePosProfiles: List<Identifier>,
    val posLayout: PosLayout?,
    val posProfile: PosProfile?,
    val posCustomerDisplayConfiguration: CustomerDisplayConfiguration?,
    val scoConfiguration: ScoConfiguration?,
) : SubscriptionContent
