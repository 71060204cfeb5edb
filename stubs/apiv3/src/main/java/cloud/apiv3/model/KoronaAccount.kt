// Stand-in for KoronaAccount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class KoronaAccount(
    val active: Boolean? = null,
    val cloudSubscription: CloudSubscription? = null,
    val testMode: Boolean? = null,
)
