/*
 * Holds one grouped statistics row read and written by kotlinx.serialization, pairing entry and
 * ticket counts with the article, organizational unit, tag, commit type and year-to-hour fields
 * that define the group.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input that leaves out a key still decodes, with that field
 * left unset.
 */
@Serializable
@SerialName(value = "StatisticGroupedEntry")

data class StatisticGroupedEntrySchema (
    @SerialName(value = "articleNumber") val articleNumber: kotlin.String? = null,
    @SerialName(value = "commitType") val commitType: CommitTypeEnum? = null,
    @SerialName(value = "day") val day: kotlin.Int? = null,
    @SerialName(value = "entries") val entries: kotlin.Long? = null,
    @SerialName(value = "hour") val hour: kotlin.Int? = null,
    @SerialName(value = "month") val month: kotlin.Int? = null,
    @SerialName(value = "organizationalUnitNumber") val organizationalUnitNumber: kotlin.String? = null,
    @SerialName(value = "tag") val tag: kotlin.String? = null,
    @SerialName(value = "tickets") val tickets: kotlin.Long? = null,
    @SerialName(value = "year") val year: kotlin.Int? = null
){

    /**
     * Only the strings ACCESS and EXIT map to a commit type.
     */
    enum class CommitTypeEnum {

        @SerialName(value = "ACCESS") ACCESS,
        @SerialName(value = "EXIT") EXIT;
    }
}
