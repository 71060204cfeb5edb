// Stand-in for PosPageLayoutConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class PosPageLayoutConfiguration(
    @property:Deprecated("USED PosPageLayoutConfiguration.cancelPaymentButton", level = DeprecationLevel.ERROR) val cancelPaymentButton: PosButton? = null,
    @property:Deprecated("USED PosPageLayoutConfiguration.pageLayouts", level = DeprecationLevel.ERROR) val pageLayouts: List<PosPageLayout>? = null,
    @property:Deprecated("USED PosPageLayoutConfiguration.quickButtonMode", level = DeprecationLevel.ERROR) val quickButtonMode: Boolean? = null,
    @property:Deprecated("USED PosPageLayoutConfiguration.totalButton", level = DeprecationLevel.ERROR) val totalButton: PosButton? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED PosPageLayoutConfiguration.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
