// Stand-in for FiscalUnitStateVersionInfo of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalUnitStateVersionInfo(
    val apiVersion: String? = null,
    val hardwareVersion: String? = null,
    val softwareVersion: String? = null,
)
