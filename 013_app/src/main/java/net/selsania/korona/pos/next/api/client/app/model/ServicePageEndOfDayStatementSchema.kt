package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

// One page of end-of-day statements with its paging fields and the nested Results type.
@Serializable
@SerialName(value = "ServicePageEndOfDayStatement")
data class ServicePageEndOfDayStatementSchema (

    val currentPage : Int,

    val pagesTotal : Int,

    val results : List<ServicePageEndOfDayStatementSchema.Results>,

    val resultsPage : Int,

    val resultsTotal : Int
) {

    /**
     * An empty companion lets extension members be called on the class name.
     */
    companion object {
    }

    /**
     * Serial name "Results". finishTime (ISO-8601 text) and summaries default to null, so input
     * may omit them; id, receiptCount, revision, successfullyChecked and zCount have no default
     * and must be present.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results (

        @Serializable(with = InstantIso8601Serializer::class)
        val finishTime : Instant? = null,

        @Serializable(with = Serializer.Default::class)
        val id : UUID,

        val receiptCount : Long,

        val revision : Long,

        val successfullyChecked : Boolean,

        val summaries : ServicePageEndOfDayStatementSchema.Summaries? = null,

        val zCount : Long
    ) {

        companion object {
        }

    }

}
