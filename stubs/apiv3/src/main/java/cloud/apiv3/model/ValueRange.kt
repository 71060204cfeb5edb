// Stand-in for ValueRange of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ValueRange(
    val min: ValueLimit? = null,
    val max: ValueLimit? = null,
)
