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
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val entryGates: Unk? = null,
    val reEntryLock: Long? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val validityPeriodTotal: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val validityPeriodAfterEntrance: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val possibleAdmissions: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val activationDelayAfterPurchase: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val validityPeriodAfterActivation: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val validityPeriodDaily: Unk? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
