// Stand-in for PosButton of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PosButton(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val buttonTexts: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val color: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val column: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val functionSequence: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val image: Unk? = null,
    override val name: String? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val row: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val size: Unk? = null,
) : WithName
