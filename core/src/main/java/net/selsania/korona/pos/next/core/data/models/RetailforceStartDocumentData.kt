/*
 * Serializable record of a started fiscal document: number, start times, register id, plus
 * optional request timing and extra fields.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

/**
 * A missing additionalFields key decodes to an empty map, but an explicit null stays null.
 */
@Serializable
data class RetailforceStartDocumentData (
    val fiscalDocumentNumber: String,
    val fiscalDocumentStartTime: Long,
    val processStartTime: Long,
    val cashRegisterId: String,
    val requestTime: String? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val requestCompletionTime: OffsetDateTime? = null,
    val additionalFields: Map<String, String>? = emptyMap()
)
