/*
 * Holds a self-checkout configuration as a tree of immutable data classes converted by
 * kotlinx.serialization. The id uses the kotlinx.uuid default serializer, and each enum-valued
 * field is held as an EnumWrapper and converted by a serializer nested in its enum. Each
 * SerialName fixes the name a type has in serialized form, so renaming a Kotlin class leaves that
 * name unchanged.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * No property has a default value, so each key, nullable ones included, must be present in input
 * unless the format is configured to treat missing nulls otherwise.
 */
@Serializable
@SerialName("ScoConfiguration")
data class ScoConfiguration(
    @Serializable(with = kotlinx.uuid.Serializer.Default::class)
    val id: UUID,
    val name: String,
    val number: String,
    val buttonLayout: PosLayout.PosPage?,
    val queryCoupons: Boolean,
    val digitalReceipt: Boolean,
    val timeouts: Timeouts,
    val adConfiguration: AdConfiguration?,
    val uiConfiguration: UiConfiguration,
    val logoImage: Image?,
    val languages: Map<String, String?>,
    val advancedSettings: Map<String, String>,
) {
    /**
     * Each timeout is a count of seconds and may be null.
     */
    @Serializable
    @SerialName("Timeouts")
    data class Timeouts(
        val thankYouPageVisibilitySeconds: Int?,
        val digitalReceiptVisibilitySeconds: Int?,
        val inactivityReceiptCancellationSeconds: Int?,
        val inactivityRequestSeconds: Int?,
        val hintVisibilitySeconds: Int?,
    )

    /**
     * The position field uses AdPosition.Serializer rather than the enum's own serializer, because
     * its type is EnumWrapper and not AdPosition.
     */
    @Serializable
    @SerialName("AdConfiguration")
    data class AdConfiguration(
        @Serializable(with = AdPosition.Serializer::class)
        val position: EnumWrapper<AdPosition>,
        val size: Int,
        val url: String,
    ) {
        /**
         * The nested Serializer passes every entry of this enum, with its class, to
         * EnumWrapperSerializer.
         */
        @Serializable
        @SerialName("AdPosition")
        enum class AdPosition {
            TOP,
            BOTTOM,
            LEFT,
            RIGHT;

            // Serializes the position wrapped in an EnumWrapper
            object Serializer : KSerializer<EnumWrapper<AdPosition>> by EnumWrapperSerializer(
                { entries.toTypedArray() },
                AdPosition::class
            )
        }
    }

    @Serializable
    @SerialName("UiConfiguration")
    data class UiConfiguration(
        @Serializable(with = UiType.Serializer::class)
        val userInterface: EnumWrapper<UiType>,
        val customUiUrl: String?,
        val customUiBasicAuthUser: String?,
        val customUiBasicAuthPassword: String?,
        val customCss: String?,
    ) {
        /**
         * Like AdPosition, this enum is serialized through a wrapper serializer built from all of
         * its entries.
         */
        @Serializable
        @SerialName("UiType")
        enum class UiType {
            RETAIL,
            TICKET,
            FOOD,
            CUSTOM;

            // Serializes the UI type wrapped in an EnumWrapper
            object Serializer : KSerializer<EnumWrapper<UiType>> by EnumWrapperSerializer(
                { entries.toTypedArray() },
                UiType::class
            )
        }
    }
}
