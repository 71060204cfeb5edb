// Stand-in for EndOfDayStatement of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class EndOfDayStatement(
    val active: Boolean? = null,
    val finishTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val receiptCount: Long? = null,
    override val revision: Long? = null,
    val successfullyChecked: Boolean? = null,
    val summaries: EndOfDayStatementSummary? = null,
    val zCount: Long? = null,
    val currencyTotals: JsonElement? = null,
    val payments: JsonElement? = null,
) : WithRevision
