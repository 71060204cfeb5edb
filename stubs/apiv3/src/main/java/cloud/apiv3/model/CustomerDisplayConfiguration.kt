// Stand-in for CustomerDisplayConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class CustomerDisplayConfiguration(
    @property:Deprecated("USED CustomerDisplayConfiguration.bookingImage", level = DeprecationLevel.ERROR) val bookingImage: ModelReference? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.bookingUrl", level = DeprecationLevel.ERROR) val bookingUrl: String? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.closedImage", level = DeprecationLevel.ERROR) val closedImage: ModelReference? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.closedText", level = DeprecationLevel.ERROR) val closedText: String? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.closedUrl", level = DeprecationLevel.ERROR) val closedUrl: String? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.welcomeImage", level = DeprecationLevel.ERROR) val welcomeImage: ModelReference? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.welcomeText", level = DeprecationLevel.ERROR) val welcomeText: String? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.welcomeUrl", level = DeprecationLevel.ERROR) val welcomeUrl: String? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.welcomeLayoutType", level = DeprecationLevel.ERROR) val welcomeLayoutType: @Serializable(with = CustomerDisplayConfiguration.WelcomeLayoutTypeEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.WelcomeLayoutTypeEnum>? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.bookingLayoutType", level = DeprecationLevel.ERROR) val bookingLayoutType: @Serializable(with = CustomerDisplayConfiguration.BookingLayoutTypeEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.BookingLayoutTypeEnum>? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.closedLayoutType", level = DeprecationLevel.ERROR) val closedLayoutType: @Serializable(with = CustomerDisplayConfiguration.ClosedLayoutTypeEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.ClosedLayoutTypeEnum>? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.graphicalDisplay", level = DeprecationLevel.ERROR) val graphicalDisplay: @Serializable(with = CustomerDisplayConfiguration.GraphicalDisplayEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.GraphicalDisplayEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED CustomerDisplayConfiguration.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class WelcomeLayoutTypeEnum {
        AD_FULL, AD_FULL_WITH_LINE_DISPLAY, AD_LEFT, AD_LEFT_HALF, AD_NONE, AD_RIGHT, AD_RIGHT_HALF;

        object Serializer : KSerializer<EnumWrapper<WelcomeLayoutTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, WelcomeLayoutTypeEnum::class)
    }

    @Serializable
    enum class BookingLayoutTypeEnum {
        AD_FULL, AD_FULL_WITH_LINE_DISPLAY, AD_LEFT, AD_LEFT_HALF, AD_NONE, AD_RIGHT, AD_RIGHT_HALF;

        object Serializer : KSerializer<EnumWrapper<BookingLayoutTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, BookingLayoutTypeEnum::class)
    }

    @Serializable
    enum class ClosedLayoutTypeEnum {
        AD_FULL, AD_FULL_WITH_LINE_DISPLAY, AD_LEFT, AD_LEFT_HALF, AD_NONE, AD_RIGHT, AD_RIGHT_HALF;

        object Serializer : KSerializer<EnumWrapper<ClosedLayoutTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ClosedLayoutTypeEnum::class)
    }

    @Serializable
    enum class GraphicalDisplayEnum {
        DISPLAY_1, DISPLAY_2, DISPLAY_3, DISPLAY_4, NONE;

        object Serializer : KSerializer<EnumWrapper<GraphicalDisplayEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, GraphicalDisplayEnum::class)
    }
}
