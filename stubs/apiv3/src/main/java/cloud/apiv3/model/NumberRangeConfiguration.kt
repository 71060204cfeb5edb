// Stand-in for NumberRangeConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class NumberRangeConfiguration(
    @property:Deprecated("USED NumberRangeConfiguration.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val name: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED NumberRangeConfiguration.numberRanges", level = DeprecationLevel.ERROR) val numberRanges: List<NumberRange>? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
