/*
 * Holds a digital receipt's optional email address and its id, and is serializable with kotlinx
 * using UUIDSerializer for the id. It converts to and from the apiv3 DigitalReceiptInfo through
 * its companion. The instance toApiv3 hands off to the companion, so both paths produce the same
 * mapping.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.UUIDSerializer

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
data class DigitalReceiptInfo(
    val email: String? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID
) : IdModel, ToApiv3Convertable<cloud.apiv3.model.DigitalReceiptInfo> {

    companion object : Apiv3Converter<DigitalReceiptInfo, cloud.apiv3.model.DigitalReceiptInfo> {
        /**
         * posNext and useFallback are not used here. A missing email stays null. A missing id
         * throws NextException with GENERAL_ERROR, because id is non-nullable in this model.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.DigitalReceiptInfo,
            posNext: PosNext,
            useFallback: Boolean
        ): DigitalReceiptInfo =
            DigitalReceiptInfo(
                email = input.email,
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            )

        override fun toApiv3(input: DigitalReceiptInfo) =
            cloud.apiv3.model.DigitalReceiptInfo(
                email = input.email,
                id = input.id
            )
    }

    override fun toApiv3(): cloud.apiv3.model.DigitalReceiptInfo =
        DigitalReceiptInfo.toApiv3(this)

}
