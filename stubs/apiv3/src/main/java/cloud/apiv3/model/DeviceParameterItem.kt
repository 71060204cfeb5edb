// Stand-in for DeviceParameterItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceParameterItem(
    val parameterKey: String? = null,
    val parameterValue: String? = null,
    val variable: ModelReference? = null,
)
