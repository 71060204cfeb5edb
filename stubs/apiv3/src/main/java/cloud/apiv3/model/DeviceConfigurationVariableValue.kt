// Stand-in for DeviceConfigurationVariableValue of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceConfigurationVariableValue(
    val deviceConfigurationVariable: ModelReference? = null,
    val value: String? = null,
)
