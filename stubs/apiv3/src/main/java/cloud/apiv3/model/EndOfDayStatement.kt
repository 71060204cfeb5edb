// Stand-in for EndOfDayStatement of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class EndOfDayStatement(
    @property:Deprecated("USED EndOfDayStatement.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED EndOfDayStatement.finishTime", level = DeprecationLevel.ERROR) val finishTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED EndOfDayStatement.receiptCount", level = DeprecationLevel.ERROR) val receiptCount: Long? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED EndOfDayStatement.successfullyChecked", level = DeprecationLevel.ERROR) val successfullyChecked: Boolean? = null,
    @property:Deprecated("USED EndOfDayStatement.summaries", level = DeprecationLevel.ERROR) val summaries: EndOfDayStatementSummary? = null,
    @property:Deprecated("USED EndOfDayStatement.zCount", level = DeprecationLevel.ERROR) val zCount: Long? = null,
) : WithRevision
