// Stand-in for KoronaAccount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class KoronaAccount(
    @property:Deprecated("USED KoronaAccount.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED KoronaAccount.cloudSubscription", level = DeprecationLevel.ERROR) val cloudSubscription: CloudSubscription? = null,
    @property:Deprecated("USED KoronaAccount.testMode", level = DeprecationLevel.ERROR) val testMode: Boolean? = null,
)
