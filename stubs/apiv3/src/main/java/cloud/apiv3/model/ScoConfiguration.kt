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
    val adSize: Int? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val adUrl: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val advancedSettings: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val buttonLayout: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val couponQuery: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val customCssFile: Unk? = null,
    val customUiBasicAuthPassword: String? = null,
    val customUiBasicAuthUser: String? = null,
    val customUiUrl: String? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val digitalReceipt: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val digitalReceiptVisibilityTimeout: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val hintVisibilityTimeout: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val inactivityReceiptCancelationTimeout: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val inactivityRequestTimeout: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val languageSettings: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val logoImage: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val thankYouPageVisibilityTimeout: Unk? = null,
    val adPosition: @Serializable(with = ScoConfiguration.AdPositionEnum.Serializer::class) EnumWrapper<ScoConfiguration.AdPositionEnum>? = null,
    val userInterface: @Serializable(with = ScoConfiguration.UserInterfaceEnum.Serializer::class) EnumWrapper<ScoConfiguration.UserInterfaceEnum>? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val languageOverrides: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val coupons: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val companyLogo: Unk? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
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
