// Stand-in for IntInterval of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class IntInterval(
    val from: Int? = null,
    val to: Int? = null,
)
