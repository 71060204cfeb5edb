// Stand-in for PosPageLayout of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PosPageLayout(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val page: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val quickButtonLayout: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val tabOne: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val tabThree: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val tabTwo: Unk? = null,
)
