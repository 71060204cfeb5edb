// Stand-in for PosButtonText of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PosButtonText(
    @property:Deprecated("USED PosButtonText.language", level = DeprecationLevel.ERROR) val language: ModelReference? = null,
    @property:Deprecated("USED PosButtonText.text", level = DeprecationLevel.ERROR) val text: String? = null,
)
