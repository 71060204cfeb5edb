// Stand-in for TicketDefinition of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class TicketDefinition(
    val countStatistically: Boolean? = null,
    val entrySignal: String? = null,
    val tag: ModelReference? = null,
    val entryGates: List<ModelReference>? = null,
    val reEntryLock: Long? = null,
    val validityPeriodTotal: OffsetDateTimeInterval? = null,
    val validityPeriodAfterEntrance: TimePeriod? = null,
    val possibleAdmissions: TicketAdmissions? = null,
    val activationDelayAfterPurchase: TimePeriod? = null,
    val validityPeriodAfterActivation: TimePeriod? = null,
    val validityPeriodDaily: OffsetDateTimeInterval? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
