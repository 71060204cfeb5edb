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
    val bookingImage: ModelReference? = null,
    val bookingUrl: String? = null,
    val closedImage: ModelReference? = null,
    val closedText: String? = null,
    val closedUrl: String? = null,
    val welcomeImage: ModelReference? = null,
    val welcomeText: String? = null,
    val welcomeUrl: String? = null,
    val welcomeLayoutType: @Serializable(with = CustomerDisplayConfiguration.WelcomeLayoutTypeEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.WelcomeLayoutTypeEnum>? = null,
    val bookingLayoutType: @Serializable(with = CustomerDisplayConfiguration.BookingLayoutTypeEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.BookingLayoutTypeEnum>? = null,
    val closedLayoutType: @Serializable(with = CustomerDisplayConfiguration.ClosedLayoutTypeEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.ClosedLayoutTypeEnum>? = null,
    val graphicalDisplay: @Serializable(with = CustomerDisplayConfiguration.GraphicalDisplayEnum.Serializer::class) EnumWrapper<CustomerDisplayConfiguration.GraphicalDisplayEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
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
