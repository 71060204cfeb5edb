// Stand-in for TicketDefinition of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class TicketDefinition(
    @property:Deprecated("USED TicketDefinition.countStatistically", level = DeprecationLevel.ERROR) val countStatistically: Boolean? = null,
    @property:Deprecated("USED TicketDefinition.entrySignal", level = DeprecationLevel.ERROR) val entrySignal: String? = null,
    @property:Deprecated("USED TicketDefinition.tag", level = DeprecationLevel.ERROR) val tag: ModelReference? = null,
    @property:Deprecated("USED TicketDefinition.entryGates", level = DeprecationLevel.ERROR) val entryGates: List<ModelReference>? = null,
    @property:Deprecated("USED TicketDefinition.reEntryLock", level = DeprecationLevel.ERROR) val reEntryLock: Long? = null,
    @property:Deprecated("USED TicketDefinition.validityPeriodTotal", level = DeprecationLevel.ERROR) val validityPeriodTotal: OffsetDateTimeInterval? = null,
    @property:Deprecated("USED TicketDefinition.validityPeriodAfterEntrance", level = DeprecationLevel.ERROR) val validityPeriodAfterEntrance: TimePeriod? = null,
    @property:Deprecated("USED TicketDefinition.possibleAdmissions", level = DeprecationLevel.ERROR) val possibleAdmissions: TicketAdmissions? = null,
    @property:Deprecated("USED TicketDefinition.activationDelayAfterPurchase", level = DeprecationLevel.ERROR) val activationDelayAfterPurchase: TimePeriod? = null,
    @property:Deprecated("USED TicketDefinition.validityPeriodAfterActivation", level = DeprecationLevel.ERROR) val validityPeriodAfterActivation: TimePeriod? = null,
    @property:Deprecated("USED TicketDefinition.validityPeriodDaily", level = DeprecationLevel.ERROR) val validityPeriodDaily: OffsetDateTimeInterval? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED TicketDefinition.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
