// Stand-in for FiscalUnitPreConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalUnitPreConfiguration(
    @property:Deprecated("USED FiscalUnitPreConfiguration.adminPin", level = DeprecationLevel.ERROR) val adminPin: String? = null,
    @property:Deprecated("USED FiscalUnitPreConfiguration.adminPuk", level = DeprecationLevel.ERROR) val adminPuk: String? = null,
    @property:Deprecated("USED FiscalUnitPreConfiguration.timeAdminPin", level = DeprecationLevel.ERROR) val timeAdminPin: String? = null,
    @property:Deprecated("USED FiscalUnitPreConfiguration.remoteUrl", level = DeprecationLevel.ERROR) val remoteUrl: String? = null,
    @property:Deprecated("USED FiscalUnitPreConfiguration.apiKey", level = DeprecationLevel.ERROR) val apiKey: String? = null,
    @property:Deprecated("USED FiscalUnitPreConfiguration.apiSecret", level = DeprecationLevel.ERROR) val apiSecret: String? = null,
)
