// Stand-in for FiscalUnitPreConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalUnitPreConfiguration(
    val adminPin: String? = null,
    val adminPuk: String? = null,
    val timeAdminPin: String? = null,
    val remoteUrl: String? = null,
    val apiKey: String? = null,
    val apiSecret: String? = null,
)
