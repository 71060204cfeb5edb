// Stand-in for ScoConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class ScoConfiguration(
    @property:Deprecated("USED ScoConfiguration.adSize", level = DeprecationLevel.ERROR) val adSize: Int? = null,
    @property:Deprecated("USED ScoConfiguration.adUrl", level = DeprecationLevel.ERROR) val adUrl: String? = null,
    @property:Deprecated("USED ScoConfiguration.advancedSettings", level = DeprecationLevel.ERROR) val advancedSettings: Map<String, String>? = null,
    @property:Deprecated("USED ScoConfiguration.buttonLayout", level = DeprecationLevel.ERROR) val buttonLayout: ModelReference? = null,
    @property:Deprecated("USED ScoConfiguration.couponQuery", level = DeprecationLevel.ERROR) val couponQuery: Boolean? = null,
    @property:Deprecated("USED ScoConfiguration.customCssFile", level = DeprecationLevel.ERROR) val customCssFile: FileContent? = null,
    @property:Deprecated("USED ScoConfiguration.customUiBasicAuthPassword", level = DeprecationLevel.ERROR) val customUiBasicAuthPassword: String? = null,
    @property:Deprecated("USED ScoConfiguration.customUiBasicAuthUser", level = DeprecationLevel.ERROR) val customUiBasicAuthUser: String? = null,
    @property:Deprecated("USED ScoConfiguration.customUiUrl", level = DeprecationLevel.ERROR) val customUiUrl: String? = null,
    @property:Deprecated("USED ScoConfiguration.digitalReceipt", level = DeprecationLevel.ERROR) val digitalReceipt: Boolean? = null,
    @property:Deprecated("USED ScoConfiguration.digitalReceiptVisibilityTimeout", level = DeprecationLevel.ERROR) val digitalReceiptVisibilityTimeout: Int? = null,
    @property:Deprecated("USED ScoConfiguration.hintVisibilityTimeout", level = DeprecationLevel.ERROR) val hintVisibilityTimeout: Int? = null,
    @property:Deprecated("USED ScoConfiguration.inactivityReceiptCancelationTimeout", level = DeprecationLevel.ERROR) val inactivityReceiptCancelationTimeout: Int? = null,
    @property:Deprecated("USED ScoConfiguration.inactivityRequestTimeout", level = DeprecationLevel.ERROR) val inactivityRequestTimeout: Int? = null,
    @property:Deprecated("USED ScoConfiguration.languageSettings", level = DeprecationLevel.ERROR) val languageSettings: List<ScoLanguageSetting>? = null,
    @property:Deprecated("USED ScoConfiguration.logoImage", level = DeprecationLevel.ERROR) val logoImage: ModelReference? = null,
    @property:Deprecated("USED ScoConfiguration.thankYouPageVisibilityTimeout", level = DeprecationLevel.ERROR) val thankYouPageVisibilityTimeout: Int? = null,
    @property:Deprecated("USED ScoConfiguration.adPosition", level = DeprecationLevel.ERROR) val adPosition: @Serializable(with = ScoConfiguration.AdPositionEnum.Serializer::class) EnumWrapper<ScoConfiguration.AdPositionEnum>? = null,
    @property:Deprecated("USED ScoConfiguration.userInterface", level = DeprecationLevel.ERROR) val userInterface: @Serializable(with = ScoConfiguration.UserInterfaceEnum.Serializer::class) EnumWrapper<ScoConfiguration.UserInterfaceEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED ScoConfiguration.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class AdPositionEnum {
        BOTTOM, LEFT, RIGHT, TOP;

        object Serializer : KSerializer<EnumWrapper<AdPositionEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, AdPositionEnum::class)
    }

    @Serializable
    enum class UserInterfaceEnum {
        CUSTOM, FOOD, RETAIL, TICKET;

        object Serializer : KSerializer<EnumWrapper<UserInterfaceEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, UserInterfaceEnum::class)
    }
}
