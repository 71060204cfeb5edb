/*
 * Models an info text record as a kotlinx.serialization data class, with every field nullable and
 * defaulting to null so that keys missing from the input still decode. Both UUID fields use the
 * kotlinx.uuid default serializer. The nested Image holds a referenced image's id, name and
 * number, and TypeEnum fixes which type values are accepted.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer

/**
 * @param id UUID
 */
@Serializable
@SerialName(value = "InfoText")
data class InfoTextSchema (

    @SerialName(value = "active")
    val active: kotlin.Boolean? = null,

    @SerialName(value = "id")
    @Serializable(with = Serializer.Default::class)
    val id: kotlinx.uuid.UUID? = null,

    @SerialName(value = "image")
    val image: InfoTextSchema.Image? = null,

    @SerialName(value = "number")
    val number: kotlin.String? = null,

    @SerialName(value = "revision")
    val revision: kotlin.Long? = null,

    @SerialName(value = "text")
    val text: kotlin.String? = null,

    @SerialName(value = "type")
    val type: InfoTextSchema.TypeEnum? = null

) {

    /**
     * @param id UUID
     */
    @Serializable
    @SerialName(value = "Image")
    data class Image (

        @SerialName(value = "id")
        @Serializable(with = Serializer.Default::class)
        val id: kotlinx.uuid.UUID? = null,

        @SerialName(value = "name")
        val name: kotlin.String? = null,

        @SerialName(value = "number")
        val number: kotlin.String? = null

    )

    enum class TypeEnum {
        /**
         * Each wire name equals its constant name, so renaming a constant without keeping this
         * annotation would leave its JSON unchanged.
         */
        @SerialName(value = "ITEM") ITEM,
        @SerialName(value = "POPUP") POPUP,
        @SerialName(value = "RECEIPT") RECEIPT,
        @SerialName(value = "RECEIPT_REVERSAL_REASON") RECEIPT_REVERSAL_REASON,
        @SerialName(value = "RETURN_REASON") RETURN_REASON;
    }

}
