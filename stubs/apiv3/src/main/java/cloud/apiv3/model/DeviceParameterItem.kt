// Stand-in for DeviceParameterItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceParameterItem(
    @property:Deprecated("USED DeviceParameterItem.parameterKey", level = DeprecationLevel.ERROR) val parameterKey: String? = null,
    @property:Deprecated("USED DeviceParameterItem.parameterValue", level = DeprecationLevel.ERROR) val parameterValue: String? = null,
    @property:Deprecated("USED DeviceParameterItem.variable", level = DeprecationLevel.ERROR) val variable: ModelReference? = null,
)
