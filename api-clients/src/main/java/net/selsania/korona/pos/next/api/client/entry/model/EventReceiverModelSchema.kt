/*
 * Models an event receiver that kotlinx.serialization maps to and from JSON. Every property is
 * nullable and defaults to null, so a field missing from the input decodes as null, and the id is
 * handled by the kotlinx.uuid default serializer.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * Descriptors use the serial name EventReceiverModel, not the Kotlin class name.
 */
@Serializable
@SerialName(value = "EventReceiverModel")
public data class EventReceiverModelSchema (

    @SerialName(value = "eventTypes")
    val eventTypes: kotlin.collections.List<EventReceiverModelSchema.EventTypesEnum>? = null,

    @SerialName(value = "id")
    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,

    @SerialName(value = "name")
    val name: kotlin.String? = null,

    @SerialName(value = "webhookBaseUrl")
    val webhookBaseUrl: kotlin.String? = null,

    @SerialName(value = "webhookPassword")
    val webhookPassword: kotlin.String? = null,

    @SerialName(value = "webhookUsername")
    val webhookUsername: kotlin.String? = null

) {

    /**
     * Values: TICKET_CREATION,TICKET_UPDATE,TICKET_VALIDATION,TICKET_COMMITMENT
     */
    public enum class EventTypesEnum {
        /**
         * Each explicit serial name fixes the wire value, so renaming a constant leaves the JSON
         * unchanged.
         */
        @SerialName(value = "TICKET_CREATION") TICKET_CREATION,
        @SerialName(value = "TICKET_UPDATE") TICKET_UPDATE,
        @SerialName(value = "TICKET_VALIDATION") TICKET_VALIDATION,
        @SerialName(value = "TICKET_COMMITMENT") TICKET_COMMITMENT;
    }

}
