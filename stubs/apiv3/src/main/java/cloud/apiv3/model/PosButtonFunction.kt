// Stand-in for PosButtonFunction of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PosButtonFunction(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val account: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val buttonLayout: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val buttonStatus: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val customerGroup: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val externalSystemCall: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val infoText: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val internalSystemCallType: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val macro: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val paymentMethod: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val product: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val tag: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val type: Unk? = null,
)
