/*
 * Holds a creation task as read from or written to JSON by kotlinx.serialization. Every field is
 * nullable and defaults to null, so a payload that omits a key still decodes. Status values map to
 * the four constants of the nested enum.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The serializer identifies this type by the serial name CreationTask, not by the Kotlin class
 * name.
 */
@Serializable
@SerialName(value = "CreationTask")
data class CreationTaskSchema (
    @SerialName(value = "articleNumber")
    val articleNumber: String? = null,
    @SerialName(value = "count")
    val count: Long? = null,
    @SerialName(value = "created")
    val created: Long? = null,
    @SerialName(value = "creationDate")
    val creationDate: Instant? = null,
    @SerialName(value = "description")
    val description: String? = null,
    @SerialName(value = "id")
    val id: UUID? = null,
    @SerialName(value = "status")
    val status: StatusEnum? = null,
    @SerialName(value = "ticketNumberStart")
    val ticketNumberStart: String? = null,
    @SerialName(value = "user")
    val user: String? = null,
) {

    /**
     * Each constant's serial name is given explicitly, so renaming a constant does not change its
     * JSON value.
     */
    enum class StatusEnum {
        @SerialName(value = "PREPARED")
        PREPARED,
        @SerialName(value = "RUNNING")
        RUNNING,
        @SerialName(value = "FINISHED")
        FINISHED,
        @SerialName(value = "FAILED")
        FAILED,
    }

}
