// Stand-in for NumberRangeConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class NumberRangeConfiguration(
    val active: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val name: String? = null,
    override val number: String? = null,
    val numberRanges: List<NumberRange>? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
