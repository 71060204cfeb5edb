// Stand-in for Image of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Image(
    val data: @Serializable(with = ByteArrayWrapperSerializer::class) ByteArrayWrapper? = null,
    val type: @Serializable(with = Image.TypeEnum.Serializer::class) EnumWrapper<Image.TypeEnum>? = null,
    val usageType: @Serializable(with = Image.UsageTypeEnum.Serializer::class) EnumWrapper<Image.UsageTypeEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val number: String? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        JPG, PNG;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }

    @Serializable
    enum class UsageTypeEnum {
        CUSTOMER_DISPLAY, PRINTER, PRODUCT, SCO_LOGO, STATIONERY_THUMBNAIL;

        object Serializer : KSerializer<EnumWrapper<UsageTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, UsageTypeEnum::class)
    }
}
