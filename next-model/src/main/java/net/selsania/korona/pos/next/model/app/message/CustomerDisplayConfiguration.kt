/*
 * Models a customer display setup as a serializable record: identity fields, a revision, welcome,
 * booking and closed layouts, and which graphical display to use. Enum values are held in
 * EnumWrapper and serialized through EnumWrapperSerializer, so every enum-typed property must name
 * the matching nested Serializer object in @Serializable(with = ...). Both layout classes
 * implement the sealed CustomerDisplayLayout interface.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("CustomerDisplayConfiguration")
data class CustomerDisplayConfiguration(
    val id: UUID,
    val number: String,
    val name: String,
    val revision: Long,
    val welcomeLayout: DefaultLayout,
    val bookingLayout: BookingLayout,
    val closedLayout: DefaultLayout,
    @Serializable(with = GraphicalDisplay.Serializer::class) val graphicalDisplay: EnumWrapper<GraphicalDisplay>,
) {
    @Serializable
    @SerialName("CustomerDisplayConfig.GraphicalDisplay")
    enum class GraphicalDisplay {
        NONE, DISPLAY_1, DISPLAY_2, DISPLAY_3, DISPLAY_4, ;

        /**
         * Delegates all serializer work to EnumWrapperSerializer, handing it this enum's constants
         * and class; graphicalDisplay names it explicitly.
         */
        object Serializer : KSerializer<EnumWrapper<GraphicalDisplay>> by EnumWrapperSerializer<GraphicalDisplay>(
            { entries.toTypedArray() },
            GraphicalDisplay::class,
        )
    }

    @Serializable
    @SerialName("CustomerDisplayConfig.LayoutType")
    enum class LayoutType {
        AD_FULL, AD_FULL_WITH_TOTAL, AD_LEFT, AD_LEFT_HALF, AD_NONE, AD_RIGHT, AD_RIGHT_HALF, ;

        object Serializer : KSerializer<EnumWrapper<LayoutType>> by EnumWrapperSerializer<LayoutType>(
            { entries.toTypedArray() },
            LayoutType::class,
        )
    }

    @Serializable
    @SerialName("CustomerDisplayLayout")
    sealed interface CustomerDisplayLayout{
        /**
         * Each implementing class repeats this annotation on its override, because that class's
         * generated serializer reads the annotation from its own property.
         */
        @Serializable(with = LayoutType.Serializer::class)
        val layoutType: EnumWrapper<LayoutType>
        val media: Media?
    }

    @Serializable
    @SerialName("CustomerDisplayLayout.DefaultLayout")
    data class DefaultLayout(
        @Serializable(with = LayoutType.Serializer::class) override val layoutType: EnumWrapper<LayoutType>,
        override val media: Media?,
        val text: String?,
    ): CustomerDisplayLayout

    /**
     * Unlike DefaultLayout, this layout carries no text.
     */
    @Serializable
    @SerialName("CustomerDisplayLayout.BookingLayout")
    data class BookingLayout(
        @Serializable(with = LayoutType.Serializer::class) override val layoutType: EnumWrapper<LayoutType>,
        override val media: Media?,
    ): CustomerDisplayLayout
}
