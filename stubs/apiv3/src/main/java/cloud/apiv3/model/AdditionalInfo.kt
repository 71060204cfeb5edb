// Stand-in for AdditionalInfo of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class AdditionalInfo(
    @property:Deprecated("USED AdditionalInfo.type", level = DeprecationLevel.ERROR) val type: ModelReference? = null,
    @property:Deprecated("USED AdditionalInfo.text", level = DeprecationLevel.ERROR) val text: String? = null,
)
