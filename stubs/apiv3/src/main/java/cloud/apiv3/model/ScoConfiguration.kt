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
    val adUrl: String? = null,
    val advancedSettings: Map<String, String>? = null,
    val buttonLayout: ModelReference? = null,
    val couponQuery: Boolean? = null,
    val customCssFile: FileContent? = null,
    val customUiBasicAuthPassword: String? = null,
    val customUiBasicAuthUser: String? = null,
    val customUiUrl: String? = null,
    val digitalReceipt: Boolean? = null,
    val digitalReceiptVisibilityTimeout: Int? = null,
    val hintVisibilityTimeout: Int? = null,
    val inactivityReceiptCancelationTimeout: Int? = null,
    val inactivityRequestTimeout: Int? = null,
    val languageSettings: List<ScoLanguageSetting>? = null,
    val logoImage: ModelReference? = null,
    val thankYouPageVisibilityTimeout: Int? = null,
    val adPosition: @Serializable(with = ScoConfiguration.AdPositionEnum.Serializer::class) EnumWrapper<ScoConfiguration.AdPositionEnum>? = null,
    val userInterface: @Serializable(with = ScoConfiguration.UserInterfaceEnum.Serializer::class) EnumWrapper<ScoConfiguration.UserInterfaceEnum>? = null,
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
